/*
 * Builds the device and environment part of a statistics report. The constructor takes a snapshot
 * of values fixed for the process: the OS build string, manufacturer and model, and the device
 * detail text. populate writes these together with values read at call time: wall-clock time,
 * current network type, SDK version, app key and operator name.
 */
package com.netease.nrtc.monitor.statistics;

import android.os.Build;

import com.netease.nrtc.base.StatisticsJsonUtils;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.config.ConfigManager;
import com.netease.nrtc.device.DeviceDetailInfo;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.utils.network.NetworkInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoStatistic implements StatisticItem {

    public final String appKey;
    public final String systemVersion;
    public final String deviceModel;
    public final String deviceDetailInfo;

    public DeviceInfoStatistic(String appKey) {
        this.appKey = appKey;
        this.systemVersion = Build.DISPLAY;
        // Manufacturer and model are joined with "#" into one field.
        this.deviceModel = StringUtils.join("#", Build.MANUFACTURER, Build.MODEL);
        DeviceDetailInfo deviceDetail = ConfigManager.getDeviceDetailInfo();
        // A missing detail record is reported as the literal text "null", so the key is always
        // present.
        this.deviceDetailInfo = deviceDetail == null ? "null" : deviceDetail.toString();
    }

    @Override
    public void populate(JSONObject json) throws JSONException {
        StatisticsJsonUtils.checkNotNull(json);
        json.put("system", systemVersion);
        json.put("device", deviceModel);
        // The report format version is fixed at 2.
        json.put("ver", 2);
        json.put("time", System.currentTimeMillis());
        // The network type name is lowercased before it is written.
        json.put("net", NetworkInfoUtils.getNetworkTypeName(NetworkInfoUtils.getNetworkType(EngineConfig.context)).toLowerCase());
        json.put("platform", "Android-" + Build.VERSION.RELEASE);
        json.put("sdk_ver", IRtcEngine.versionName());
        json.put("appkey", appKey);
        json.put("device_detail_info", deviceDetailInfo);
        // The isp key is left out when no operator name is available.
        String isp = NetworkInfoUtils.getOperatorName(EngineConfig.context);
        if (StringUtils.isNotEmpty(isp)) {
            json.put("isp", isp);
        }
    }
}
