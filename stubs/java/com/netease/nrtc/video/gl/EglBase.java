package com.netease.nrtc.video.gl;

/** Stand-in for the NetEase RTC SDK (nrtc, not served; a device's EGL): an EGL display and context, with no GL behind them here. */
public class EglBase {

    /** A context that renderers and codecs share. */
    public static class Context {
    }

    private Context context = new Context();

    public Context getContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
