package com.netease.nrtc.util.config;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the default bitrate for an encoder profile, at a tenth of a bit per pixel. */
public class DefaultVideoConfig {

    private static final DefaultVideoConfig INSTANCE = new DefaultVideoConfig();

    private int bitrate;

    public static DefaultVideoConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void update(int width, int height, int fps) {
        bitrate = width * height * Math.max(fps, 1) / 10;
    }

    /** In bits per second. */
    public synchronized int getBitrate() {
        return bitrate;
    }
}
