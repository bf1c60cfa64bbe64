package com.netease.nrtc.base;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the precondition that an argument is there. */
public class StatisticsJsonUtils {
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
