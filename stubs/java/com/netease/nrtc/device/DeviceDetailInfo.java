package com.netease.nrtc.device;

import android.os.Build;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the device's processor and memory. */
public class DeviceDetailInfo {
    public final int cpuCores = Runtime.getRuntime().availableProcessors();
    public final long maxMemory = Runtime.getRuntime().maxMemory();
    public final String hardware = Build.HARDWARE;

    @Override
    public String toString() {
        return "{cores:" + cpuCores + ", maxMemory:" + maxMemory + ", hardware:" + hardware + "}";
    }
}
