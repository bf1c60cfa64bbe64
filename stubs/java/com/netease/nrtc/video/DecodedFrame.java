package com.netease.nrtc.video;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): one coded frame with its header fields, on either side of the network. */
public class DecodedFrame {
    public byte[] data;
    public int dataLen;
    public int width;
    public int height;
    /** 1 for a key frame. */
    public byte frameType;
    public byte packetType;
    public boolean keyFrame;
    /** Counts key frames, modulo 127. */
    public byte keyFrameIndex;
    public byte reserved;
    public int rotation;
    public long timestamp;
    public long receiveTime;
    public boolean marker;
    public long presentationTime;
}
