/*
 * Records when signalling starts, when it ends and when the connection completes, and reports the
 * two phase durations in milliseconds once per completed connect.
 */
package com.netease.nrtc.monitor.statistics;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectTimeStatistic implements StatisticItem {

    public long signallingStartTime;
    public long signallingEndTime;
    public long connectEndTime;

    public boolean connected = false;

    /**
     * The differences below only make sense if this value comes from SystemClock.elapsedRealtime,
     * the clock the mark methods use.
     */
    public void setSignallingStart(long time) {
        this.signallingStartTime = time;
    }

    public void markSignallingEnd() {
        this.signallingEndTime = SystemClock.elapsedRealtime();
    }

    public void markConnectEnd() {
        this.connectEndTime = SystemClock.elapsedRealtime();
        this.connected = true;
    }

    /**
     * Negative spans are clamped to 0, for example while the end time has not been marked yet and
     * is still 0.
     */
    public int getSignallingTime() {
        int time = (int) (signallingEndTime - signallingStartTime);
        return Math.max(time, 0);
    }

    public int getConnectTime() {
        int time = (int) (connectEndTime - signallingEndTime);
        return Math.max(time, 0);
    }

    public int getTotalTime() {
        int time = (int) (connectEndTime - signallingStartTime);
        return Math.max(time, 0);
    }

    @Override
    public void populate(JSONObject json) throws JSONException {
        if (json == null || !connected) {
            return;
        }
        // Clearing the flag means each connect is reported once; later calls write nothing until
        // markConnectEnd runs again.
        connected = false;
        json.put("signalling_time", getSignallingTime());
        json.put("connect_time", getConnectTime());
    }
}
