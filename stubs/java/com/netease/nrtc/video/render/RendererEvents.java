package com.netease.nrtc.video.render;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): what a SurfaceRenderer tells its owner; each is ignored unless overridden. */
public interface RendererEvents {

    default void onFirstFrameRendered() {
    }

    default void onFrameResolutionChanged(int width, int height, int rotation) {
    }

    default void onRendererStatus(long id, boolean sendFullIntraRequest, String errorMessage) {
    }
}
