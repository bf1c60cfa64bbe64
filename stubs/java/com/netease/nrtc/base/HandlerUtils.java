package com.netease.nrtc.base;

import android.os.Handler;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): ends a handler's thread once the messages already due have run. */
public class HandlerUtils {
    public static void release(Handler handler) {
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }
}
