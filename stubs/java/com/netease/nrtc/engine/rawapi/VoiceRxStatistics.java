package com.netease.nrtc.engine.rawapi;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): one user's received audio in a period. */
public class VoiceRxStatistics {
    public int gapPacketCountPeriod;
    public int normalPacketCountPeriod;
    public int plcPacketCountPeriod;
    public int jbNormal;
    public int jbPlc;
    public int jbBlank;
    public int jbDelay;
    public int stuckTimeInterval;
}
