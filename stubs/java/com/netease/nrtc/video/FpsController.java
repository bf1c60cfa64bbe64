package com.netease.nrtc.video;

import android.os.SystemClock;

import java.util.ArrayDeque;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the frame rate controller that lets through at most the target rate of the frames counted in. */
public class FpsController {

    private int targetFps = 30;
    /** Frames that may pass now; each passing frame spends one, and time earns targetFps a second, up to one. */
    private float credit = 1f;
    private long lastTime = -1;
    private final ArrayDeque<Long> inputTimes = new ArrayDeque<>();
    private final ArrayDeque<Long> outputTimes = new ArrayDeque<>();

    public synchronized void setTargetFps(int fps) {
        if (fps > 0) {
            targetFps = fps;
        }
    }

    public synchronized int getTargetFps() {
        return targetFps;
    }

    /** Frames counted in over the last second. */
    public synchronized int getInputFps() {
        return lastSecond(inputTimes);
    }

    /** Frames let through over the last second. */
    public synchronized int getOutputFps() {
        return lastSecond(outputTimes);
    }

    public synchronized void countFrame() {
        inputTimes.add(SystemClock.elapsedRealtime());
        lastSecond(inputTimes);
    }

    /** Decides for the frame just counted. */
    public synchronized boolean shouldDrop() {
        long now = SystemClock.elapsedRealtime();
        if (lastTime >= 0) {
            credit = Math.min(1f, credit + (now - lastTime) * targetFps / 1000f);
        }
        lastTime = now;
        if (credit < 0.5f) {
            return true;
        }
        credit -= 1f;
        outputTimes.add(now);
        lastSecond(outputTimes);
        return false;
    }

    private int lastSecond(ArrayDeque<Long> times) {
        long now = SystemClock.elapsedRealtime();
        while (!times.isEmpty() && now - times.peek() >= 1000) {
            times.poll();
        }
        return times.size();
    }
}
