/*
 * Applies the server's reply to the time request queued by TimeManager.syncServerTime. Only a
 * successful reply whose JSON has a positive "data" value changes the manager. A network failure,
 * an error status or an unparsable body leaves the manager unsynced, so its next time query sends
 * another request.
 */
package app.upgrade3;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步服务器时间的回调
 */
public class TimeSyncCallback implements Callback {

    public final TimeManager timeManager;

    public TimeSyncCallback(TimeManager timeManager) {
        this.timeManager = timeManager;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()){
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                long newServerTime = jsonObject.optLong("data", 0);
                if (0 < newServerTime){
                    Log.i(TimeManager.TAG, "Current Server Time: " + newServerTime);
                    // Example: a server time of 1000500 with 500 seconds since boot stores an
                    // offset of 1000000.
                    timeManager.serverTimeOffset = newServerTime - (SystemClock.elapsedRealtime() / 1000);
                    timeManager.serverTimeSynced = true;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            response.close();
        }
    }
}
