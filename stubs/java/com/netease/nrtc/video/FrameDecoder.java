package com.netease.nrtc.video;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the queue of frames waiting to be decoded; after a flush it waits for a key frame. */
public class FrameDecoder {

    private static final int CAPACITY = 30;

    private final ArrayDeque<DecodedFrame> queue = new ArrayDeque<>();
    private boolean waitingForKeyFrame = true;

    /** 0 when queued, -1 when the queue is full (the caller flushes it), -2 when dropped while waiting for a key frame. */
    public synchronized int insert(DecodedFrame frame) {
        if (waitingForKeyFrame && !frame.keyFrame) {
            return -2;
        }
        if (queue.size() >= CAPACITY) {
            return -1;
        }
        waitingForKeyFrame = false;
        queue.add(frame);
        return 0;
    }

    public synchronized DecodedFrame poll() {
        return queue.poll();
    }

    /** Takes every queued frame out, for the caller to recycle. */
    public synchronized List<DecodedFrame> flush() {
        List<DecodedFrame> frames = new ArrayList<>(queue);
        queue.clear();
        waitingForKeyFrame = true;
        return frames;
    }
}
