package com.netease.nrtc.monitor.statistics.report;

import com.netease.nrtc.monitor.statistics.report.entry.SessionEntry;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the session fields; the entry is the sample. */
public class SessionStats {

    private final SessionEntry entry = new SessionEntry();

    public SessionEntry getEntry() {
        return entry;
    }

    public SessionEntry getSample() {
        return entry;
    }

    public void reset() {
        entry.clear();
    }
}
