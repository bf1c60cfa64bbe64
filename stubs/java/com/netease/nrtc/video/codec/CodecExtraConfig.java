package com.netease.nrtc.video.codec;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): extra encoder settings, passed to the codec as one string. */
public class CodecExtraConfig {
    public int mode;
    public int frameRate;
    public int flag;
    public boolean skipFrame;

    public String toConfigString() {
        return "mode=" + mode + ";fps=" + frameRate + ";flag=" + flag + ";skip=" + (skipFrame ? 1 : 0);
    }
}
