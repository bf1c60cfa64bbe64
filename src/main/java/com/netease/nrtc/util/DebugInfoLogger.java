/*
 * Formats build, app and device facts into single-line, brace-delimited records and writes each
 * one through Trace.info under the "NRTC" tag. logAll runs the three loggers in order: SDK build
 * fields from IRtcEngine, fixed submodule values, then package and device fields read through
 * EngineConfig.context. Nothing is kept between calls; each logger builds its own StringBuilder
 * and writes one or two lines. isHttpUrl is a separate prefix check on a server string.
 */
package com.netease.nrtc.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.netease.nrtc.base.SdkVersionUtil;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.engine.rawapi.IRtcEngine;

import java.util.Arrays;

/**
 * Logs SDK, submodule, app and device information.
 */
public class DebugInfoLogger {

    /**
     * @param server server address
     * @return true if the address starts with http or https, otherwise false.
     */
    public static boolean isHttpUrl(String server) {
        // Null and empty strings return false before any prefix test.
        if (TextUtils.isEmpty(server)) {
            return false;
        }
        if (server.startsWith("http")) {
            return true;
        } else if (server.startsWith("https")) {
            return true;
        }
        return false;
    }

    /**
     * Logs detailed information about the SDK build.
     */
    public static void logSdkInfo() {
        // Builds a record shaped like {ver:<name>.<code>, rev:..., branch:..., date:...,
        // server:..., host:..., type:...}, with each value appended exactly as IRtcEngine returns
        // it.
        StringBuilder sdkVersion = new StringBuilder();
        sdkVersion.append("{");
        sdkVersion.append("ver");
        sdkVersion.append(':');
        sdkVersion.append(IRtcEngine.versionName()).append('.').append(IRtcEngine.versionCode());
        sdkVersion.append(", ");
        String buildRevision = IRtcEngine.buildRevision();
        sdkVersion.append("rev");
        sdkVersion.append(':');
        sdkVersion.append(buildRevision);
        sdkVersion.append(", ");
        sdkVersion.append("branch");
        sdkVersion.append(':');
        sdkVersion.append(IRtcEngine.buildBranch());
        sdkVersion.append(", ");
        sdkVersion.append("date");
        sdkVersion.append(':');
        sdkVersion.append(IRtcEngine.buildDate());
        sdkVersion.append(", ");
        sdkVersion.append("server");
        sdkVersion.append(':');
        sdkVersion.append(IRtcEngine.serverEnv());
        sdkVersion.append(", ");
        sdkVersion.append("host");
        sdkVersion.append(':');
        sdkVersion.append(IRtcEngine.buildHost());
        sdkVersion.append(", ");
        sdkVersion.append("type");
        sdkVersion.append(':');
        sdkVersion.append(IRtcEngine.buildType());
        sdkVersion.append("}");

        Trace.info("NRTC", "SDK: " + sdkVersion.toString());
    }

    public static void logSubmodules() {
        // formatted submodules
        StringBuilder nrtcVersion = new StringBuilder();
        nrtcVersion.append("{");
        // The three values are literals in this method, so the logged line is the same on every
        // call.
        nrtcVersion.append("network").append(':').append("321d1ab89");
        nrtcVersion.append(", ");
        nrtcVersion.append("nmc-research").append(':').append("rev_unknown");
        nrtcVersion.append(", ");
        nrtcVersion.append("third_party").append(':').append("f1f34622f");
        nrtcVersion.append("}");
        Trace.info("NRTC", "Submodules: " + nrtcVersion.toString());
    }

    @SuppressLint("NewApi")
    public static void logAppInfo() {
        try {
            // EngineConfig.context must be set. A null context or an unknown package throws and
            // lands in the catch below, so neither the App line nor the Device line is written.
            PackageInfo packageInfo = EngineConfig.context.getPackageManager().getPackageInfo(EngineConfig.context.getPackageName(),
                    0);
            String packageName = packageInfo.packageName;
            String versionName = packageInfo.versionName;
            int buildCode = packageInfo.versionCode;
            int targetSdk = packageInfo.applicationInfo.targetSdkVersion;

            String[] supportedABIs;
            // Build.SUPPORTED_ABIS exists only from Lollipop on, hence the NewApi suppression.
            // Older devices report their single Build.CPU_ABI in a one-element array, so both
            // paths format the same way, for example "[arm64-v8a, armeabi-v7a]".
            if (SdkVersionUtil.hasLollipop()) {
                supportedABIs = Build.SUPPORTED_ABIS;
            } else {
                supportedABIs = new String[] {Build.CPU_ABI};
            }

            StringBuilder androidVer = new StringBuilder();
            androidVer.append("SUPPORTED_ABIS:");
            if (supportedABIs != null) {
                androidVer.append(Arrays.toString(supportedABIs));
            }
            // debuggable and largeheap come from the application flags through EnvironmentUtil;
            // pid and uid belong to the calling process.
            Trace.info("NRTC", "App: " + "{" + "packageName:[" + packageName + "], " +
                    "version:" + versionName + ", build:" + buildCode +
                    ", targetSdkVer:" + targetSdk + ", debuggable:"
                    + EnvironmentUtil.isDebuggable(EngineConfig.context) + ", largeheap:" +
                    EnvironmentUtil.isLargeHeap(EngineConfig.context) + ", pid:" + Process.myPid() +
                    ", uid:" + Process.myUid() + "}");

            Trace.info("NRTC", "Device: " + "{" + "MANUFACTURER:" + Build.MANUFACTURER + ", " +
                    "MODEL:" + Build.MODEL + ", BOARD:" + Build.BOARD + ", " +
                    "SDK_INT:" + Build.VERSION.SDK_INT + ", " + androidVer.toString()
                    + ", " + "DISPLAY:" + Build.DISPLAY + "}");
        } catch (Exception e) {
            // Any failure in the block above replaces both the App and Device records with this
            // single error line.
            Trace.error("NRTC", "Host: {Unknown}");
        }
    }

    /**
     * The call order fixes the log layout: the SDK line, then the Submodules line, then the App
     * and Device lines.
     */
    public static void logAll() {
        logSdkInfo();
        logSubmodules();
        logAppInfo();
    }
}
