package com.netease.nrtc.engine.impl;

import android.content.Context;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the engine's process-wide settings. */
public class EngineConfig {
    public static Context context;
    public static boolean extendedEncoderEnabled = true;
    /** Capture timestamps are sent relative to this. */
    public static long captureTimeBase;
    public static boolean dumpLocalYuv;
    public static boolean dumpVideoData;
}
