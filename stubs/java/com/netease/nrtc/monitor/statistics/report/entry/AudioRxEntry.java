package com.netease.nrtc.monitor.statistics.report.entry;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): one user's received audio in a sample: each setter records one field of the current sample. */
public class AudioRxEntry extends Entry<AudioRxEntry> {

    public AudioRxEntry asyncAudioAccelerateNum(long value) {
        return put("asyncAudioAccelerateNum", value);
    }

    public AudioRxEntry asyncAudioDecelerateNum(long value) {
        return put("asyncAudioDecelerateNum", value);
    }

    public AudioRxEntry asyncAudioJitterbufferExtraDelay(long value) {
        return put("asyncAudioJitterbufferExtraDelay", value);
    }

    public AudioRxEntry asyncMaxAudioVideoTimestampDiff(long value) {
        return put("asyncMaxAudioVideoTimestampDiff", value);
    }

    public AudioRxEntry audioBitrate(long value) {
        return put("audioBitrate", value);
    }

    public AudioRxEntry audioDecoderBitrate(long value) {
        return put("audioDecoderBitrate", value);
    }

    public AudioRxEntry audioLostRate(long value) {
        return put("audioLostRate", value);
    }

    public AudioRxEntry audioStuck(long value) {
        return put("audioStuck", value);
    }

    public AudioRxEntry audio_arq_delay(long value) {
        return put("audio_arq_delay", value);
    }

    public AudioRxEntry audio_retransmit_failed_count(long value) {
        return put("audio_retransmit_failed_count", value);
    }

    public AudioRxEntry audiojbBlank(long value) {
        return put("audiojbBlank", value);
    }

    public AudioRxEntry audiojbDelay(long value) {
        return put("audiojbDelay", value);
    }

    public AudioRxEntry audiojbNormal(long value) {
        return put("audiojbNormal", value);
    }

    public AudioRxEntry audiojbPlc(long value) {
        return put("audiojbPlc", value);
    }

    public AudioRxEntry setUid(long value) {
        return put("uid", value);
    }

    public AudioRxEntry voiceCount(long value) {
        return put("voiceCount", value);
    }

    public AudioRxEntry voiceGap(long value) {
        return put("voiceGap", value);
    }
}
