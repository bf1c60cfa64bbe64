package com.netease.nrtc.monitor.statistics.report.entry;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the server recorder's view of one user in a sample: each setter records one field of the current sample. */
public class RecorderEntry extends Entry<RecorderEntry> {

    public RecorderEntry setUid(long value) {
        return put("uid", value);
    }

    public RecorderEntry recorderDistribution(int[] value) {
        return put("recorderDistribution", value);
    }
}
