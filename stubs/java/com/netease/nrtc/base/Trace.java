package com.netease.nrtc.base;

import android.util.Log;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the SDK's log, to logcat; the id of a session or channel, when given, leads the message. */
public class Trace {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, long id, String msg) {
        Log.i(tag, "[" + id + "] " + msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, long id, String msg) {
        Log.e(tag, "[" + id + "] " + msg);
    }
}
