package com.netease.nrtc.video.common;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): a frame size with a third value (frame rate or rotation, per caller). */
public class VideoFormat {
    public final int width;
    public final int height;
    public final int extra;

    public VideoFormat(int width, int height, int extra) {
        this.width = width;
        this.height = height;
        this.extra = extra;
    }
}
