package com.netease.nrtc.base.thread;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): checks that a resource is used only from the thread bound to it. */
public class ResourceTracker {

    private volatile Thread owner;

    public void bind() {
        owner = Thread.currentThread();
    }

    public void unbind() {
        owner = null;
    }

    public void check() {
        Thread bound = owner;
        if (bound != null && bound != Thread.currentThread()) {
            throw new IllegalStateException("used from " + Thread.currentThread().getName() + ", bound to " + bound.getName());
        }
    }
}
