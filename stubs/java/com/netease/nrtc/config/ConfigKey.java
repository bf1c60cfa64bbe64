package com.netease.nrtc.config;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the keys of the SDK's settings. */
public enum ConfigKey {
    STATS_INTERVAL, EGL_DECODE_ENABLED
}
