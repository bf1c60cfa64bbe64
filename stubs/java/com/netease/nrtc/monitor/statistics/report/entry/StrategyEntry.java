package com.netease.nrtc.monitor.statistics.report.entry;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the QoS strategy fields of a report: each setter records one field of the current sample. */
public class StrategyEntry extends Entry<StrategyEntry> {
}
