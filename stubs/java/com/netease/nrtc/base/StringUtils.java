package com.netease.nrtc.base;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): string helpers. */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String join(String separator, String... parts) {
        return String.join(separator, parts);
    }
}
