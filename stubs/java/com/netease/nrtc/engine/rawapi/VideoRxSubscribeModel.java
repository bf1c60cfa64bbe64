package com.netease.nrtc.engine.rawapi;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): whether a user's video is subscribed, and so reported. */
public class VideoRxSubscribeModel {
    public boolean subscribed;

    public boolean needReport() {
        return subscribed;
    }
}
