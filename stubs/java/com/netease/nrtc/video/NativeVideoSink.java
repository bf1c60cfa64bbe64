package com.netease.nrtc.video;

import android.content.Context;

/** Stand-in for the NetEase RTC SDK (nrtc, not served; the JNI sink): how the native codec calls back into Java for one channel. */
public class NativeVideoSink {

    /** The codec's questions and events; each side overrides what concerns it. */
    public interface ReceiverCallback {

        default boolean isFrameFilterEnabled() {
            return false;
        }

        default int getFrameFilterFormat() {
            return 13;
        }

        default void onVideoEvent(int event) {
        }

        default boolean canFallbackCodec() {
            return false;
        }

        default void notifyDecodeError(long diff, boolean slow, String msg) {
        }

        /** The first decoded frame went to the renderer. */
        default void notifyRenderReady() {
        }

        default void onFrameSizeChanged(int width, int height, int rotation) {
        }
    }

    final ReceiverCallback callback;

    public NativeVideoSink(Context context, long id, ReceiverCallback callback) {
        this.callback = callback;
    }
}
