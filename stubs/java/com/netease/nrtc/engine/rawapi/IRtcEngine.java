package com.netease.nrtc.engine.rawapi;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the engine's build identity. */
public class IRtcEngine {
    public static String versionName() {
        return "4.0.0";
    }

    public static int versionCode() {
        return 400;
    }

    public static String buildRevision() {
        return "stand-in";
    }

    public static String buildBranch() {
        return "stand-in";
    }

    public static String buildDate() {
        return "";
    }

    public static String serverEnv() {
        return "none";
    }

    public static String buildHost() {
        return "";
    }

    public static String buildType() {
        return "release";
    }
}
