package com.netease.nrtc.monitor.statistics.report;

import com.netease.nrtc.monitor.statistics.report.entry.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): a sample is stored as the JSON of its entry and read back as one array per field. */
public class SampleCodec {

    public static ByteBuffer encode(Entry<?> sample) {
        try {
            return ByteBuffer.wrap(sample.toJson().toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return ByteBuffer.allocate(0);
        }
    }

    /** Appends each field of the encoded sample to the array of that name in json. */
    public static void decodeToJson(JSONObject json, Entry<?> sample, byte[] array, int offset, int length) throws JSONException {
        appendFields(json, new JSONObject(new String(array, offset, length, StandardCharsets.UTF_8)));
    }

    static void appendFields(JSONObject json, JSONObject fields) throws JSONException {
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray values = json.optJSONArray(key);
            if (values == null) {
                values = new JSONArray();
                json.put(key, values);
            }
            values.put(fields.get(key));
        }
    }
}
