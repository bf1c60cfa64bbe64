package com.netease.nrtc.video.codec;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the video codec types. */
public class CodecType {
    public static final int H264 = 1;
    public static final int H264_HARDWARE = 2;
    public static final int H265 = 5;

    public static String getName(int type) {
        switch (type) {
            case H264:
                return "H264";
            case H264_HARDWARE:
                return "H264(hw)";
            case H265:
                return "H265";
            default:
                return "unknown(" + type + ")";
        }
    }
}
