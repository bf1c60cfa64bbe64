package com.netease.nrtc.video.render;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): a video renderer, attached to one session at a time. */
public interface IVideoRender {

    boolean isAttachedToSession();

    long getAttachedSession();

    /** True for the app's own renderers; false for the SDK's SurfaceRenderer. */
    boolean isExternalRender();

    boolean attachToSession(long session);

    boolean initialize();

    void release();
}
