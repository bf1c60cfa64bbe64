package com.netease.nrtc.monitor.statistics.report;

import com.netease.nrtc.monitor.statistics.report.entry.StrategyEntry;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the QoS strategy fields, written once per report. */
public class StrategyStats {

    private final StrategyEntry entry = new StrategyEntry();

    public StrategyEntry getEntry() {
        return entry;
    }

    public void reset() {
        entry.clear();
    }

    /** Adds "strategy" to the report when a field is set. */
    public void writeTo(JSONObject json) throws JSONException {
        JSONObject fields = entry.toJson();
        if (fields.length() > 0) {
            json.put("strategy", fields);
        }
    }
}
