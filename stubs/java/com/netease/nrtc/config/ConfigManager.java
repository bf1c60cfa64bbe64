package com.netease.nrtc.config;

import com.netease.nrtc.device.DeviceDetailInfo;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the SDK's settings (the server sets none here, so each has its default) and the device's details. */
public class ConfigManager {

    public static Integer getInteger(ConfigKey key, Integer defaultValue) {
        return defaultValue;
    }

    public static boolean getBoolean(ConfigKey key, boolean defaultValue) {
        return defaultValue;
    }

    public static DeviceDetailInfo getDeviceDetailInfo() {
        return new DeviceDetailInfo();
    }
}
