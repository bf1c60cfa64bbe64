package com.xs;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine the app uses: hands each JSON message of the native engine on to its listener.
 * A message with a nonzero errId ends the session with that error (and may switch the server
 * address); a volume or VAD message is a progress notice; a result with eof 0 is a real-time
 * result, and any other result is the final one, followed by the end of the session.
 */
public class SingEngine extends BaseSingEngine {

    public SingEngine(Context context) {
        super(context);
    }

    @Override
    public void ssoundCallBack(String res) {
        // An empty message is ignored and does not end the session.
        if (res.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(res);
            // Errors are checked first, so an error message that also carries a result is never
            // delivered as a result.
            if (json.optInt("errId") != 0) {
                updateWssUrl(res);
                buildEndResult(res);
            } else if (json.has("sound_intensity")) {
                notifyUpdateVolume(json.optInt("sound_intensity"));
            } else if (json.has("vad_status")) {
                if (json.optInt("vad_status") == 1) {
                    notifyFrontVadTimeOut();
                } else {
                    notifyBackVadTimeOut();
                }
            } else if (json.has("result") && json.optInt("eof", 1) == 0) {
                notifyRealTimeEval(json);
            } else if (json.has("result")) {
                notifyResult(json);
                buildEndResult(res);
            }
        } catch (JSONException e) {
            Log.e(TAG, "ssoundCallBack: not JSON: " + res);
            // Text that is not JSON also ends the session and is passed on unparsed.
            buildEndResult(res);
        }
    }
}
