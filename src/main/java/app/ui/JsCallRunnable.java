package app.ui;

import cn.com.fenroto.educloudstardard.module.MainActivity;

/**
 * Runs a script in the main page; posted to the UI thread by callbacks from other threads.
 */
public class JsCallRunnable implements Runnable {

    public final MainActivity activity;
    public final String script;

    public JsCallRunnable(MainActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void run() {
        // The script is passed as is, in "javascript:..." form like EndRecordRunnable's.
        MainActivity.callEvaluateJs(activity, script);
    }
}
