package com.netease.nrtc.video.buffer;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): packed I420 bytes of one picture; release runs the owner's callback, if any. */
public class YuvBuffer {

    private final byte[] data;
    private final Runnable releaseCallback;

    /** data is width*height*3/2 bytes. */
    public YuvBuffer(byte[] data, int width, int height, Runnable releaseCallback) {
        this.data = data;
        this.releaseCallback = releaseCallback;
    }

    public byte[] getData() {
        return data;
    }

    public void release() {
        if (releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
