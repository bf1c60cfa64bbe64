package com.netease.nrtc.monitor.statistics.report.entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the named fields of a statistics sample, in the order they were set. */
public abstract class Entry<E extends Entry<E>> {

    private final Map<String, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    protected E put(String key, Object value) {
        synchronized (values) {
            values.put(key, value);
        }
        return (E) this;
    }

    public void clear() {
        synchronized (values) {
            values.clear();
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        synchronized (values) {
            for (Map.Entry<String, Object> v : values.entrySet()) {
                Object value = v.getValue();
                if (value instanceof int[]) {
                    JSONArray array = new JSONArray();
                    for (int i : (int[]) value) {
                        array.put(i);
                    }
                    value = array;
                }
                json.put(v.getKey(), value);
            }
        }
        return json;
    }
}
