package com.netease.nrtc.sdk.common;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): a frame handed to the app's filter, which may change it in place. */
public class VideoFrame {
    public byte[] data;
    /** The mirrored copy, used when the filter fills both inputs. */
    public byte[] dataMirror;
    public boolean dualInput;
    public int width;
    public int height;
    public int dataLen;
    public int rotation;
    public int format;
}
