package com.netease.nrtc.engine.rawapi;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): one user's received video in a period. */
public class VideoRxStatistics {
    public int width;
    public int height;
    public int frameRate;
}
