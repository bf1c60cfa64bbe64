package com.netease.nrtc.monitor.statistics.report.entry;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): one user's received video in a sample: each setter records one field of the current sample. */
public class VideoRxEntry extends Entry<VideoRxEntry> {

    public VideoRxEntry setUid(long value) {
        return put("uid", value);
    }

    public VideoRxEntry videoBitrate(long value) {
        return put("videoBitrate", value);
    }

    public VideoRxEntry videoDecodeStuckTime(long value) {
        return put("videoDecodeStuckTime", value);
    }

    public VideoRxEntry videoDecoderBitrate(long value) {
        return put("videoDecoderBitrate", value);
    }

    public VideoRxEntry videoFps(long value) {
        return put("videoFps", value);
    }

    public VideoRxEntry videoFrameInterval(long value) {
        return put("videoFrameInterval", value);
    }

    public VideoRxEntry videoFrameNetDelayMax(long value) {
        return put("videoFrameNetDelayMax", value);
    }

    public VideoRxEntry videoFrameNetDelayMin(long value) {
        return put("videoFrameNetDelayMin", value);
    }

    public VideoRxEntry videoFrameRecoverRatio(long value) {
        return put("videoFrameRecoverRatio", value);
    }

    public VideoRxEntry videoFrameLostRate(long value) {
        return put("videoFrameLostRate", value);
    }

    public VideoRxEntry videoReceiveBitrate(long value) {
        return put("videoReceiveBitrate", value);
    }

    public VideoRxEntry videoJBBufferDelayMax(long value) {
        return put("videoJBBufferDelayMax", value);
    }

    public VideoRxEntry videoJBBufferDelayMin(long value) {
        return put("videoJBBufferDelayMin", value);
    }

    public VideoRxEntry videoLostRate(long value) {
        return put("videoLostRate", value);
    }

    public VideoRxEntry videoRedundancyRate(long value) {
        return put("videoRedundancyRate", value);
    }

    public VideoRxEntry videoRenderDiftimeOverHighlevelRatio(long value) {
        return put("videoRenderDiftimeOverHighlevelRatio", value);
    }

    public VideoRxEntry videoRenderDiftimeOverLowlevelRatio(long value) {
        return put("videoRenderDiftimeOverLowlevelRatio", value);
    }

    public VideoRxEntry videoResolution(String value) {
        return put("videoResolution", value);
    }

    public VideoRxEntry video_arq_delay(long value) {
        return put("video_arq_delay", value);
    }

    public VideoRxEntry video_retransmit_failed_count(long value) {
        return put("video_retransmit_failed_count", value);
    }

    public VideoRxEntry video_stuck(long value) {
        return put("video_stuck", value);
    }

    public VideoRxEntry vsyncDecodeOnlyFrame(long value) {
        return put("vsyncDecodeOnlyFrame", value);
    }

    public VideoRxEntry vsyncMaxVideoAudioTimestampDiff(long value) {
        return put("vsyncMaxVideoAudioTimestampDiff", value);
    }

    public VideoRxEntry vsyncVideoAccelerateFastNum(long value) {
        return put("vsyncVideoAccelerateFastNum", value);
    }

    public VideoRxEntry vsyncVideoAccelerateMediumNum(long value) {
        return put("vsyncVideoAccelerateMediumNum", value);
    }

    public VideoRxEntry vsyncVideoAccelerateSlowNum(long value) {
        return put("vsyncVideoAccelerateSlowNum", value);
    }

    public VideoRxEntry vsyncVideoDecelerateFastNum(long value) {
        return put("vsyncVideoDecelerateFastNum", value);
    }

    public VideoRxEntry vsyncVideoDecelerateMediumNum(long value) {
        return put("vsyncVideoDecelerateMediumNum", value);
    }

    public VideoRxEntry vsyncVideoDecelerateSlowNum(long value) {
        return put("vsyncVideoDecelerateSlowNum", value);
    }
}
