package com.netease.nrtc.video.common;

import com.netease.nrtc.sdk.common.VideoFrame;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the app's video events, from senders and receivers; each is ignored unless overridden. */
public interface VideoListener {

    default void onCapturerStarted(boolean success) {
    }

    default void onCapturerStopped() {
    }

    default void onCaptureEvent(long channelId, int event, String message) {
    }

    default void onFirstFrameAvailable(long channelId) {
    }

    /** Filters the frame in place; false drops it. */
    default boolean onFrameFilter(VideoFrame frame, boolean maybeDualInput) {
        return false;
    }

    default void onCodecChanged(int encoderType) {
    }

    default void onVideoEvent(long channelId, int event) {
    }

    default void onRendererStatus(long channelId, boolean sendFullIntraRequest, String errorMessage) {
    }

    default void onFrameResolutionChanged(long channelId, int width, int height, int rotation) {
    }

    default void onFirstFrameRendered(long id) {
    }

    default void onFirstFrameReady(long sessionId) {
    }

    default void onFrameQueueReset(long sessionId) {
    }

    default void onFrameDropped(long sessionId) {
    }

    default void onDecodeError(long diff, boolean slow, String message) {
    }

    default void onVideoSizeChanged(long sessionId, int width, int height, int rotation) {
    }

    default void onBitrateReported(long sessionId, int bitrate) {
    }
}
