package com.netease.nrtc.monitor.statistics.report;

import android.util.LongSparseArray;

import com.netease.nrtc.monitor.statistics.report.entry.AudioRxEntry;
import com.netease.nrtc.monitor.statistics.report.entry.RecorderEntry;
import com.netease.nrtc.monitor.statistics.report.entry.VideoRxEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): what one remote user sent in a sample; audio and recorder count once received, video once it needs a report. */
public class UserRxStats {

    public long lastBitrateTime;
    public long lastAudioBytes;
    public long lastVideoBytes;

    private final AudioRxEntry audioRx = new AudioRxEntry();
    private final VideoRxEntry videoRx = new VideoRxEntry();
    private final RecorderEntry recorder = new RecorderEntry();
    private boolean audioReceived;
    private boolean recorderReceived;
    private boolean needReport;

    public AudioRxEntry getAudioRx() {
        return audioRx;
    }

    public VideoRxEntry getVideoRx() {
        return videoRx;
    }

    public RecorderEntry getRecorder() {
        return recorder;
    }

    public void markAudioReceived() {
        audioReceived = true;
    }

    public void markRecorderReceived() {
        recorderReceived = true;
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    public void reset() {
        audioRx.clear();
        videoRx.clear();
        recorder.clear();
        audioReceived = false;
        recorderReceived = false;
    }

    /** One sample of every user, as {uid: {audio, video, recorder}}. */
    public static ByteBuffer encodeAll(LongSparseArray<UserRxStats> users) {
        JSONObject all = new JSONObject();
        try {
            for (int i = 0; i < users.size(); i++) {
                UserRxStats user = users.valueAt(i);
                JSONObject parts = new JSONObject();
                if (user.audioReceived) {
                    parts.put("audio", user.audioRx.toJson());
                }
                if (user.needReport) {
                    parts.put("video", user.videoRx.toJson());
                }
                if (user.recorderReceived) {
                    parts.put("recorder", user.recorder.toJson());
                }
                if (parts.length() > 0) {
                    all.put(String.valueOf(users.keyAt(i)), parts);
                }
            }
        } catch (JSONException e) {
            return ByteBuffer.allocate(0);
        }
        return ByteBuffer.wrap(all.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Appends one encoded sample to rx, one array per field under each user and part. */
    public static void decodeToJson(JSONObject rx, RxStats stats, ByteBuffer sample, int sampleCount) throws JSONException {
        JSONObject all = new JSONObject(new String(sample.array(), sample.arrayOffset() + sample.position(), sample.remaining(), StandardCharsets.UTF_8));
        Iterator<String> uids = all.keys();
        while (uids.hasNext()) {
            String uid = uids.next();
            JSONObject user = rx.optJSONObject(uid);
            if (user == null) {
                user = new JSONObject();
                rx.put(uid, user);
            }
            JSONObject parts = all.getJSONObject(uid);
            Iterator<String> names = parts.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject part = user.optJSONObject(name);
                if (part == null) {
                    part = new JSONObject();
                    user.put(name, part);
                }
                SampleCodec.appendFields(part, parts.getJSONObject(name));
            }
        }
    }
}
