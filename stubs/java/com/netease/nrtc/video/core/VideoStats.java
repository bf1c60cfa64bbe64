package com.netease.nrtc.video.core;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): a receiver's figures since the last read. */
public class VideoStats {
    public int bitrate;
    public int width;
    public int height;
    public long renderedFrames;
    public long receivedFrames;
    /** Milliseconds of decoding gaps, at most 2000. */
    public int delay;
}
