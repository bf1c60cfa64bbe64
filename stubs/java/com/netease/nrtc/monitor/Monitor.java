package com.netease.nrtc.monitor;

import com.netease.nrtc.base.Trace;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the engine's usage events, logged for its reports. */
public class Monitor {
    public static final int EXTERNAL_CAPTURER = 1;

    public static void report(int event) {
        Trace.info("Monitor", "event " + event);
    }
}
