package com.xs.utils;

import android.content.Context;

import com.xs.BaseSingEngine;

/**
 * Stand-in for the SingSound SDK's log upload. The upload goes to the vendor's server under the
 * appKey and secretKey, which can't be reached from here: every upload is refused.
 */
public class UploadLogUtil {

    public static final int STATE_REFUSED = -1;

    private static final UploadLogUtil INSTANCE = new UploadLogUtil();

    public static UploadLogUtil getInstance() {
        return INSTANCE;
    }

    public void uploadLog(Context context, String appKey, String secretKey, BaseSingEngine.UploadLogListener listener) {
        if (listener != null) {
            listener.uploadLogCallback(STATE_REFUSED, "log upload refused: the evaluation server is not reachable");
        }
    }
}
