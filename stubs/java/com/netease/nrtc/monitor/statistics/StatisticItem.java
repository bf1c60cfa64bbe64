package com.netease.nrtc.monitor.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): one part of a statistics report. */
public interface StatisticItem {
    /** Writes this part's fields into the report. */
    void populate(JSONObject json) throws JSONException;
}
