package com.netease.nrtc.video.gl;

/** Stand-in for the NetEase RTC SDK (nrtc, not served; a device's EGL): makes the EGL base for a shared context. */
public class EglBases {
    public static EglBase create(EglBase.Context sharedContext) {
        return new EglBase();
    }
}
