package com.netease.nrtc.video.camera2;

import android.os.Handler;
import android.os.Looper;

import com.netease.nrtc.video.capture.BaseCapturer;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): watches a started camera and reports it frozen when a check period passes with no frame. */
public class FrameCounter {

    private static final long CHECK_PERIOD_MS = 4000;

    private final BaseCapturer.CapturerEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int frames;
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            int counted;
            synchronized (FrameCounter.this) {
                counted = frames;
                frames = 0;
            }
            if (counted == 0 && listener != null) {
                listener.onCameraFreezed("Camera failure: no frame in " + CHECK_PERIOD_MS + " ms");
            }
            handler.postDelayed(this, CHECK_PERIOD_MS);
        }
    };

    public FrameCounter(BaseCapturer.CapturerEventListener listener) {
        this.listener = listener;
        handler.postDelayed(check, CHECK_PERIOD_MS);
    }

    public synchronized void countFrame() {
        frames++;
    }

    public void stop() {
        handler.removeCallbacks(check);
    }
}
