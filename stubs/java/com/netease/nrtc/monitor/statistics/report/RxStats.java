package com.netease.nrtc.monitor.statistics.report;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the receiving part of a report, whose samples UserRxStats encodes per user. */
public class RxStats {
}
