package com.netease.nrtc.monitor.statistics.report;

import com.netease.nrtc.monitor.statistics.report.entry.TxEntry;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the local sending fields; the entry is the sample. */
public class TxStats {

    private final TxEntry entry = new TxEntry();

    public TxEntry getEntry() {
        return entry;
    }

    public TxEntry getSample() {
        return entry;
    }

    public void reset() {
        entry.clear();
    }
}
