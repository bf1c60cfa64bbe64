/*
 * Lazily creates one process-wide background thread with a Handler for miscellaneous work, and
 * getInstance returns that shared holder. release stops the thread's looper and clears the
 * singleton, so a later getInstance starts a fresh thread.
 */
package com.netease.nrtc.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.netease.nrtc.base.SdkVersionUtil;

/**
 * Holds a shared handler running on the "nrtc_misc" thread.
 */
public class MiscHandlerHolder {
    public Handler handler;

    public MiscHandlerHolder() {
        HandlerThread thread = new HandlerThread("nrtc_misc");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static volatile MiscHandlerHolder instance;

    public static MiscHandlerHolder getInstance() {
        // Double-checked locking; the volatile field makes the fully built holder visible to other
        // threads.
        if (instance == null) {
            synchronized (MiscHandlerHolder.class) {
                if (instance == null) {
                    instance = new MiscHandlerHolder();
                }
            }
        }
        return instance;
    }

    public void release() {
        if (handler != null) {
            if (SdkVersionUtil.hasJellyBeanMr2()) {
                // quitSafely (API 18+) still delivers messages that are already due, while quit
                // drops everything pending. Anyone still holding the old holder gets null from
                // getHandler afterwards.
                handler.getLooper().quitSafely();
            } else {
                handler.getLooper().quit();
            }
            handler = null;
        }
        instance = null;
    }

    public Handler getHandler() {
        return handler;
    }
}
