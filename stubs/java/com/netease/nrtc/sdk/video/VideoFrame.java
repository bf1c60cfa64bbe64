package com.netease.nrtc.sdk.video;

import com.netease.nrtc.video.buffer.YuvBuffer;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): an I420 picture for the local dump. */
public class VideoFrame {

    private final YuvBuffer buffer;

    /** The dump writes the picture as it is; rotation and time are not kept. */
    public VideoFrame(YuvBuffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
    }

    public YuvBuffer getBuffer() {
        return buffer;
    }

    public void release() {
        buffer.release();
    }
}
