package com.netease.nrtc.base.buffer;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.function.Supplier;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): a pool of reusable frames; each frame obtained goes back through recycle. */
public class FrameBuffer<T> {

    private final ArrayDeque<T> free = new ArrayDeque<>();
    private final Supplier<T> factory;

    public FrameBuffer(Supplier<T> factory) {
        this.factory = factory;
    }

    /** A frame for a packet of size bytes. */
    public synchronized T obtain(int size) {
        T frame = free.poll();
        return frame != null ? frame : factory.get();
    }

    public synchronized void recycle(T frame) {
        if (frame != null) {
            free.push(frame);
        }
    }

    public synchronized void recycleAll(Collection<T> frames) {
        for (T frame : frames) {
            recycle(frame);
        }
    }
}
