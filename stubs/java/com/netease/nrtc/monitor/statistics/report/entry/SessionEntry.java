package com.netease.nrtc.monitor.statistics.report.entry;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the session's own fields in a sample: each setter records one field of the current sample. */
public class SessionEntry extends Entry<SessionEntry> {

    public SessionEntry setAudioCollectInterval(long value) {
        return put("audioCollectInterval", value);
    }

    public SessionEntry setAudioPlaybackInterval(long value) {
        return put("audioPlaybackInterval", value);
    }

    public SessionEntry setSampleInterval(long value) {
        return put("sampleInterval", value);
    }

    public SessionEntry setAudioPlaybackVolume(long value) {
        return put("audioPlaybackVolume", value);
    }

    public SessionEntry otherNetLibVersion(long value) {
        return put("otherNetLibVersion", value);
    }
}
