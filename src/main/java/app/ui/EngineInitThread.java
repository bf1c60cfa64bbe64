package app.ui;

import android.util.Log;

import cn.com.fenroto.educloudstardard.module.MainActivity;
import cn.com.fenroto.szeducloudstardard.R;

import com.xs.SingEngine;

import org.json.JSONException;

/**
 * Builds the speech evaluation engine off the UI thread, with the page as its listener and the
 * keys of the app's settings, and hands it to MainActivity.
 */
public class EngineInitThread extends Thread {

    public final MainActivity activity;

    public EngineInitThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SingEngine engine = new SingEngine(activity);
        engine.setListener(activity);
        try {
            engine.setNewCfg(engine.buildInitJson(activity.getString(R.string.singsound_app_key),
                    activity.getString(R.string.singsound_secret_key)));
        } catch (JSONException e) {
            Log.e(MainActivity.TAG, "EngineInitThread: " + e);
            return;
        }
        // The wav path is set before createEngine.
        engine.setWavPath(MainActivity.getRecordTempDir(activity));
        engine.createEngine();
        // The engine is handed over last, so MainActivity sees it only once it is created.
        MainActivity.setSingEngine(activity, engine);
    }
}
