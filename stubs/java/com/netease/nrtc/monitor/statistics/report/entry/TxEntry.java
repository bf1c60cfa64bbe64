package com.netease.nrtc.monitor.statistics.report.entry;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the sent media of a sample: each setter records one field of the current sample. */
public class TxEntry extends Entry<TxEntry> {

    public TxEntry audioCaptureVolume(long value) {
        return put("audioCaptureVolume", value);
    }

    public TxEntry audioEncoderRate(long value) {
        return put("audioEncoderRate", value);
    }

    public TxEntry audioK(long value) {
        return put("audioK", value);
    }

    public TxEntry audioN(long value) {
        return put("audioN", value);
    }

    public TxEntry audioNetworkRate(long value) {
        return put("audioNetworkRate", value);
    }

    public TxEntry audioRate(long value) {
        return put("audioRate", value);
    }

    public TxEntry audioRedRate(long value) {
        return put("audioRedRate", value);
    }

    public TxEntry audioVolume(long value) {
        return put("audioVolume", value);
    }

    public TxEntry audio_arq_pkts(long value) {
        return put("audio_arq_pkts", value);
    }

    public TxEntry audio_max_respond_pkts(long value) {
        return put("audio_max_respond_pkts", value);
    }

    public TxEntry audio_total_ptks(long value) {
        return put("audio_total_ptks", value);
    }

    public TxEntry bweNetDelayMax(long value) {
        return put("bweNetDelayMax", value);
    }

    public TxEntry bweNetDelayMin(long value) {
        return put("bweNetDelayMin", value);
    }

    public TxEntry bweNetDelayAverage(long value) {
        return put("bweNetDelayAverage", value);
    }

    public TxEntry bweNetDelayMedian(long value) {
        return put("bweNetDelayMedian", value);
    }

    public TxEntry longJumpFrameFlag(long value) {
        return put("longJumpFrameFlag", value);
    }

    public TxEntry lostDistribution(int[] value) {
        return put("lostDistribution", value);
    }

    public TxEntry otherNetLibVersion(long value) {
        return put("otherNetLibVersion", value);
    }

    public TxEntry packetSent(float value) {
        return put("packetSent", value);
    }

    public TxEntry paddingSendBitrate(long value) {
        return put("paddingSendBitrate", value);
    }

    public TxEntry rtt(long value) {
        return put("rtt", value);
    }

    public TxEntry setAvgQP(long value) {
        return put("avgQP", value);
    }

    public TxEntry setBwMaxKbps(long value) {
        return put("bwMaxKbps", value);
    }

    public TxEntry setNewQosMintRtt(long value) {
        return put("newQosMintRtt", value);
    }

    public TxEntry setSendBufferTime(long value) {
        return put("sendBufferTime", value);
    }

    public TxEntry setTxAudioLostRate(long value) {
        return put("txAudioLostRate", value);
    }

    public TxEntry setTxAudioPacketsPerSecond(long value) {
        return put("txAudioPacketsPerSecond", value);
    }

    public TxEntry setTxJitter(long value) {
        return put("txJitter", value);
    }

    public TxEntry setTxRtt(long value) {
        return put("txRtt", value);
    }

    public TxEntry setTxVideoLostRate(long value) {
        return put("txVideoLostRate", value);
    }

    public TxEntry setTxVideoPacketsPerSecond(long value) {
        return put("txVideoPacketsPerSecond", value);
    }

    public TxEntry videoCaptureFps(long value) {
        return put("videoCaptureFps", value);
    }

    public TxEntry videoClientSetFps(long value) {
        return put("videoClientSetFps", value);
    }

    public TxEntry videoClientSetQuality(long value) {
        return put("videoClientSetQuality", value);
    }

    public TxEntry videoClientSetRate(long value) {
        return put("videoClientSetRate", value);
    }

    public TxEntry videoDelayNewBitrate(long value) {
        return put("videoDelayNewBitrate", value);
    }

    public TxEntry videoDropFrameNum(long value) {
        return put("videoDropFrameNum", value);
    }

    public TxEntry videoEncoderRate(long value) {
        return put("videoEncoderRate", value);
    }

    public TxEntry videoIframeNum(long value) {
        return put("videoIframeNum", value);
    }

    public TxEntry videoNetworkRate(long value) {
        return put("videoNetworkRate", value);
    }

    public TxEntry videoPFrameK(long value) {
        return put("videoPFrameK", value);
    }

    public TxEntry videoPFrameN(long value) {
        return put("videoPFrameN", value);
    }

    public TxEntry videoIFrameK(long value) {
        return put("videoIFrameK", value);
    }

    public TxEntry videoIFrameN(long value) {
        return put("videoIFrameN", value);
    }

    public TxEntry videoQosSetFps(long value) {
        return put("videoQosSetFps", value);
    }

    public TxEntry videoQosSetRate(long value) {
        return put("videoQosSetRate", value);
    }

    public TxEntry videoRate(long value) {
        return put("videoRate", value);
    }

    public TxEntry videoRedundancyRate(long value) {
        return put("videoRedundancyRate", value);
    }

    public TxEntry videoReSendNum(long value) {
        return put("videoReSendNum", value);
    }

    public TxEntry recorderMissingRate(long value) {
        return put("recorderMissingRate", value);
    }

    public TxEntry videoRttAndLostNewBitrate(long value) {
        return put("videoRttAndLostNewBitrate", value);
    }

    public TxEntry videoSenderResolution(String value) {
        return put("videoSenderResolution", value);
    }

    public TxEntry video_arq_pkts(long value) {
        return put("video_arq_pkts", value);
    }

    public TxEntry video_max_respond_pkts(long value) {
        return put("video_max_respond_pkts", value);
    }

    public TxEntry video_total_ptks(long value) {
        return put("video_total_ptks", value);
    }
}
