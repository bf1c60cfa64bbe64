package com.netease.nrtc.stats;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): one user's audio/video synchronisation in a period. */
public class AVSyncStat {
    public long maxVideoAudioTimestampDiff, decodeOnlyFrame, videoAccelerateSlowNum, videoAccelerateMediumNum,
            videoAccelerateFastNum, videoDecelerateSlowNum, videoDecelerateMediumNum, videoDecelerateFastNum,
            maxAudioVideoTimestampDiff, audioJitterbufferExtraDelay, audioAccelerateNum, audioDecelerateNum;

    public long getMaxVideoAudioTimestampDiff() { return maxVideoAudioTimestampDiff; }
    public long getDecodeOnlyFrame() { return decodeOnlyFrame; }
    public long getVideoAccelerateSlowNum() { return videoAccelerateSlowNum; }
    public long getVideoAccelerateMediumNum() { return videoAccelerateMediumNum; }
    public long getVideoAccelerateFastNum() { return videoAccelerateFastNum; }
    public long getVideoDecelerateSlowNum() { return videoDecelerateSlowNum; }
    public long getVideoDecelerateMediumNum() { return videoDecelerateMediumNum; }
    public long getVideoDecelerateFastNum() { return videoDecelerateFastNum; }
    public long getMaxAudioVideoTimestampDiff() { return maxAudioVideoTimestampDiff; }
    public long getAudioJitterbufferExtraDelay() { return audioJitterbufferExtraDelay; }
    public long getAudioAccelerateNum() { return audioAccelerateNum; }
    public long getAudioDecelerateNum() { return audioDecelerateNum; }
}
