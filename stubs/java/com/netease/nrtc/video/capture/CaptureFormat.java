package com.netease.nrtc.video.capture;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): a capture size with its frame rate range, held in thousandths of a frame per second. */
public class CaptureFormat {

    /** Frame rates in thousandths of a frame per second. */
    public static class FpsRange {
        public final int min;
        public final int max;

        public FpsRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public String toString() {
            return "[" + min / 1000f + ":" + max / 1000f + "]";
        }
    }

    public final String name;
    public final int width;
    public final int height;
    public final FpsRange framerate;

    /** minFps and maxFps in whole frames per second. */
    public CaptureFormat(String name, int width, int height, int minFps, int maxFps) {
        this(name, width, height, new FpsRange(minFps * 1000, maxFps * 1000));
    }

    public CaptureFormat(String name, int width, int height, FpsRange framerate) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }
}
