package com.netease.nrtc.engine.impl;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): where the sender's packets go: the network side of the engine. */
public interface EncodedVideoSink {
    /** @param flags 2 for a key frame, 0 otherwise */
    void sendVideoData(byte[] data, int length, int flags);
}
