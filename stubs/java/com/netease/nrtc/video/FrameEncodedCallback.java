package com.netease.nrtc.video;

import java.nio.ByteBuffer;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): receives each frame the encoder puts out; frameType 1 is a key frame. */
public interface FrameEncodedCallback {
    int onEncoded(ByteBuffer buffer, int dataLen, int width, int height, byte frameType, byte packetType, long timestamp, int rotation);
}
