/*
 * Gathers one call session's send and receive quality metrics and batches them into periodic
 * reports. Raw packet sizes feed BitrateWindow counters: one per direction and media type, plus
 * one per remote uid for received media. The builder and the update methods write reported values
 * into the entries held by SessionComponents. A periodic caller runs refreshAndCheckReport, which
 * recomputes the windows, copies the derived rates into the entries and pushes one encoded sample;
 * it returns true on every 30th sample, and populate then drains the queued samples into JSON and
 * resets the per-sample entries.
 */
package com.netease.nrtc.monitor.statistics;

import android.os.SystemClock;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.nrtc.base.StatisticsJsonUtils;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;
import com.netease.nrtc.engine.rawapi.VideoRxSubscribeModel;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.monitor.statistics.buffer.SampleBuffers;
import com.netease.nrtc.monitor.statistics.report.RxStats;
import com.netease.nrtc.monitor.statistics.report.SampleCodec;
import com.netease.nrtc.monitor.statistics.report.SessionStats;
import com.netease.nrtc.monitor.statistics.report.StrategyStats;
import com.netease.nrtc.monitor.statistics.report.TxStats;
import com.netease.nrtc.monitor.statistics.report.UserRxStats;
import com.netease.nrtc.monitor.statistics.report.entry.AudioRxEntry;
import com.netease.nrtc.monitor.statistics.report.entry.SessionEntry;
import com.netease.nrtc.monitor.statistics.report.entry.StrategyEntry;
import com.netease.nrtc.monitor.statistics.report.entry.TxEntry;
import com.netease.nrtc.monitor.statistics.report.entry.VideoRxEntry;
import com.netease.nrtc.stats.AVSyncStat;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStatistic implements StatisticItem {

    /**
     * Interval written for a full batch of 30 samples; smaller batches scale it in populate.
     */
    public final int reportInterval = 60;
    public SessionComponents components;
    // local tx utils
    public final BitrateWindow videoTxCounter;
    public final BitrateWindow audioTxCounter;

    public final BitrateWindow videoRxCounter;
    public final BitrateWindow audioRxCounter;

    /**
     * Per-uid receive windows, created on the first packet from that uid and read by
     * reportDecoderBitrates.
     */
    public final LongSparseArray<BitrateWindow> audioRxCounters;
    public final LongSparseArray<BitrateWindow> videoRxCounters;

    public final SessionStatisticBuilder builder;

    /**
     * Pipeline timestamps are stored as given by the builder and only handed back through the
     * getters.
     */
    public long captureTimestamp, encodeTimestamp, sendTimestamp, renderTimestamp;

    public static int toQualityLevel(int quality) {
        return swapQualityLevel(quality);
    }

    public SessionStatistic() {
        this.components = new SessionComponents();
        this.videoTxCounter = new BitrateWindow();
        this.audioTxCounter = new BitrateWindow();
        this.videoRxCounter = new BitrateWindow();
        this.audioRxCounter = new BitrateWindow();
        this.audioRxCounters = new LongSparseArray<>();
        this.videoRxCounters = new LongSparseArray<>();
        this.builder = new SessionStatisticBuilder();
    }

    /**
     * Clears the aggregate windows but drops the per-uid windows entirely, so each uid gets a
     * fresh window on its next packet.
     */
    public void reset() {
        videoTxCounter.clearWindow();
        audioTxCounter.clearWindow();
        videoRxCounter.clearWindow();
        audioRxCounter.clearWindow();

        videoRxCounters.clear();
        audioRxCounters.clear();
        components.clearAll();
    }

    /**
     * The windows are recomputed before their packet rates are read, and isReportDue comes last
     * because it encodes the sample, so the pushed sample holds the values set just above. It
     * returns true when the sample count reaches a multiple of 30.
     */
    public boolean refreshAndCheckReport() {
        videoTxCounter.recompute();
        audioTxCounter.recompute();

        videoRxCounter.recompute();
        audioRxCounter.recompute();
        components.getTxCounterStats().setTxAudioPacketsPerSecond(audioTxCounter.getPacketsPerSecond());
        components.getTxCounterStats().setTxVideoPacketsPerSecond(videoTxCounter.getPacketsPerSecond());
        reportDecoderBitrates();
        return components.isReportDue();
    }

    public SessionStatisticBuilder getBuilder() {
        return builder;
    }

    @Override
    public void populate(JSONObject json) throws JSONException {
        StatisticsJsonUtils.checkNotNull(json);
        // For example, 30 samples write interval 60, while 12 samples left in a partial batch
        // write 12 * 60 / 30 = 24.
        int sampleSize = components.getSampleSize();
        json.put("samples", sampleSize);
        if (sampleSize == 30) {
            json.put("interval", reportInterval);
        } else {
            json.put("interval", sampleSize * reportInterval / 30);
        }
        // writeStats drains every queued sample before the per-sample entries are reset, so the
        // next sample starts from empty values. sampleCount is not reset here, so batch sizes keep
        // counting modulo 30.
        components.writeStats(json);
        components.resetSessionStats();
    }

    public class SessionStatisticBuilder {

        /**
         * Elapsed-realtime time of the last setAudioIntervals call; 0 means there has been no call
         * yet.
         */
        public long lastSampleTime;

        public SessionStatisticBuilder setTxCounters(int rtt, int audioRate, int videoRate) {
            components.getTxCounterStats().rtt(rtt);
            components.getTxCounterStats().audioRate(audioRate);
            components.getTxCounterStats().videoRate(videoRate);
            return this;
        }

        /**
         * Creates the uid's receive stats if they do not exist yet, so lost rates can arrive
         * before any other data for that uid.
         */
        public SessionStatisticBuilder setLostRates(long uid, int videoLostRate, int audioLostRate) {
            components.getOrCreateUserStats(uid).getVideoRx().videoLostRate(videoLostRate);
            components.getOrCreateUserStats(uid).getAudioRx().audioLostRate(audioLostRate);
            return this;
        }

        public SessionStatisticBuilder setAudioPlaybackVolume(int volume) {
            components.getSessionCounter().setAudioPlaybackVolume(volume);
            return this;
        }

        public SessionStatisticBuilder setTxRtt(int rtt) {
            components.getTxCounterStats().setTxRtt(rtt);
            return this;
        }

        public SessionStatisticBuilder setNetworkRates(long audioRate, long videoRate,
                                                       int videoReSendNum,
                                                       int videoDelayNewBitrate,
                                                       int videoRttAndLostNewBitrate,
                                                       int paddingSendBitrate,
                                                       int videoRedundancyRate, int RecorderMissingRate,
                                                       int videoDropFrameCount, int videoIframeNum) {
            components.getTxCounterStats().audioNetworkRate(audioRate);
            // Encoder rates are taken from the send windows as of their last recompute, in kbps,
            // and not from the arguments.
            components.getTxCounterStats().audioEncoderRate(audioTxCounter.getBitrateKbps());
            components.getTxCounterStats().videoNetworkRate(videoRate);
            components.getTxCounterStats().videoEncoderRate(videoTxCounter.getBitrateKbps());
            components.getTxCounterStats().videoDelayNewBitrate(videoDelayNewBitrate);
            components.getTxCounterStats().videoRttAndLostNewBitrate(videoRttAndLostNewBitrate);
            components.getTxCounterStats().paddingSendBitrate(paddingSendBitrate);
            components.getTxCounterStats().videoRedundancyRate(videoRedundancyRate);
            components.getTxCounterStats().videoReSendNum(videoReSendNum);
            components.getTxCounterStats().recorderMissingRate(RecorderMissingRate);
            components.getTxCounterStats().videoDropFrameNum(videoDropFrameCount);
            components.getTxCounterStats().videoIframeNum(videoIframeNum);
            return this;
        }

        public SessionStatisticBuilder setAudioIntervals(int aiDevCap, int aiDevTx) {
            long currentTime = SystemClock.elapsedRealtime();
            // The first call reports a sample interval of 0; later calls report the milliseconds
            // since the previous call.
            int sampleInterval = lastSampleTime == 0 ? 0 : (int) (currentTime - lastSampleTime);
            lastSampleTime = currentTime;
            components.getSessionCounter().setAudioCollectInterval(aiDevCap).setAudioPlaybackInterval(aiDevTx).
                    setSampleInterval(sampleInterval);
            return this;
        }

        public SessionStatisticBuilder setVideoQuality(int clientSetQuality, int videoWidth, int videoHeight, int videoFrameRate, float packetSent) {
            // Client quality levels 5 and 6 are swapped before storing; every other level is kept
            // as is.
            components.getTxCounterStats().videoClientSetQuality(toQualityLevel(clientSetQuality));
            components.getTxCounterStats().videoSenderResolution(videoWidth + "x" + videoHeight);
            components.getTxCounterStats().videoCaptureFps(videoFrameRate);
            components.getTxCounterStats().packetSent(packetSent);
            return this;
        }

        public SessionStatisticBuilder setBweNetDelay(int bweNetDelayMax, int bweNetDelayMin, int bweNetDelayAverage, int bweNetDelayMedian) {
            components.getTxCounterStats().bweNetDelayMax(bweNetDelayMax);
            components.getTxCounterStats().bweNetDelayMin(bweNetDelayMin);
            components.getTxCounterStats().bweNetDelayAverage(bweNetDelayAverage);
            components.getTxCounterStats().bweNetDelayMedian(bweNetDelayMedian);
            return this;
        }

        public SessionStatisticBuilder setVideoPFrameKN(long videoPFrameK, long videoPFrameN, long videoIFrameK, long videoIFrameN) {
            components.getTxCounterStats().videoPFrameK(videoPFrameK);
            components.getTxCounterStats().videoPFrameN(videoPFrameN);
            components.getTxCounterStats().videoIFrameK(videoIFrameK);
            components.getTxCounterStats().videoIFrameN(videoIFrameN);
            return this;
        }

        public SessionStatisticBuilder setLostDistribution(int[] lostDistribution) {
            // The array is cloned, so later writes by the caller to their array do not change the
            // stored distribution; null is stored as null.
            int[] validLostDistribution = lostDistribution == null ? null : lostDistribution.clone();
            components.getTxCounterStats().lostDistribution(validLostDistribution);
            return this;
        }

        public SessionStatisticBuilder setArqPackets(int videoTotalPackets, int videoArqPackets, int videoMaxRespondPackets,
                                                     int audioTotalPackets, int audioArqPackets, int audioMaxRespondPackets) {
            components.getTxCounterStats().video_total_ptks(videoTotalPackets);
            components.getTxCounterStats().video_arq_pkts(videoArqPackets);
            components.getTxCounterStats().video_max_respond_pkts(videoMaxRespondPackets);
            components.getTxCounterStats().audio_total_ptks(audioTotalPackets);
            components.getTxCounterStats().audio_arq_pkts(audioArqPackets);
            components.getTxCounterStats().audio_max_respond_pkts(audioMaxRespondPackets);
            return this;
        }

        public SessionStatisticBuilder setOtherNetLibVersions(int longJumpFrameFlag, int otherNetLibVersions) {
            components.getTxCounterStats().longJumpFrameFlag(longJumpFrameFlag);
            components.getTxCounterStats().otherNetLibVersion(otherNetLibVersions);
            components.getSessionCounter().otherNetLibVersion(otherNetLibVersions);
            return this;
        }

        public SessionStatisticBuilder setVideoFps(int setFps, int currentFps) {
            components.getTxCounterStats().videoClientSetFps(setFps);
            components.getTxCounterStats().videoQosSetFps(currentFps);
            return this;
        }

        public SessionStatisticBuilder setAudioVolumes(int localInputAudioVolume, int audioRedRate, int localOutputAudioVolume) {
            components.getTxCounterStats().audioVolume(localInputAudioVolume);
            components.getTxCounterStats().audioRedRate(audioRedRate);
            components.getTxCounterStats().audioCaptureVolume(localOutputAudioVolume);
            return this;
        }

        public SessionStatisticBuilder setBwSendBufferMinRtt(int bwMaxKbps, int sendBufferTime, int rrQosMinrtt) {
            components.getTxCounterStats().setBwMaxKbps(bwMaxKbps);
            components.getTxCounterStats().setSendBufferTime(sendBufferTime);
            components.getTxCounterStats().setNewQosMintRtt(rrQosMinrtt);
            return this;
        }

        public SessionStatisticBuilder setAudioK_N(long audioK, long audioN) {
            components.getTxCounterStats().audioK(audioK);
            components.getTxCounterStats().audioN(audioN);
            return this;
        }

        public SessionStatisticBuilder setTxJitter(int jitter) {
            components.getTxCounterStats().setTxJitter(jitter);
            return this;
        }

        public SessionStatisticBuilder setTxAudioLostRate(int lostRate) {
            components.getTxCounterStats().setTxAudioLostRate(lostRate);
            return this;
        }

        public SessionStatisticBuilder setTxVideoLostRate(int lostRate) {
            components.getTxCounterStats().setTxVideoLostRate(lostRate);
            return this;
        }

        public SessionStatisticBuilder setRecorderDistribution(long uid, int[] recorderDistribution) {
            // Marks the uid as having recorder data before the copied distribution and uid are
            // stored.
            components.getOrCreateUserStats(uid).markRecorderReceived();
            components.getOrCreateUserStats(uid).getRecorder().setUid(uid);
            int[] recorderDistributionCopy = recorderDistribution == null ? null : recorderDistribution.clone();
            components.getOrCreateUserStats(uid).getRecorder().recorderDistribution(recorderDistributionCopy);
            return this;
        }

        /**
         * The byte arguments are running totals. Bitrate is the byte difference times 8 divided by
         * elapsed milliseconds, which equals kbps. For example, 50,000 more bytes over 2000 ms
         * gives 400,000 / 2000 = 200 kbps. The first call for a uid only stores the baselines.
         */
        public SessionStatisticBuilder recordRxBitrates(long uid, long voiceBytes, long videoBytes) {
            UserRxStats userStats = components.getOrCreateUserStats(uid);
            long currentTime = SystemClock.elapsedRealtime();
            long elapsedTime = currentTime - userStats.lastBitrateTime;
            if (userStats.lastBitrateTime != 0) {
                userStats.getAudioRx().audioBitrate((voiceBytes - userStats.lastAudioBytes) * 8 / elapsedTime);
                userStats.getVideoRx().videoBitrate((videoBytes - userStats.lastVideoBytes) * 8 / elapsedTime);
            }
            userStats.lastAudioBytes = voiceBytes;
            userStats.lastVideoBytes = videoBytes;
            userStats.lastBitrateTime = currentTime;
            return this;
        }

        public SessionStatisticBuilder setVideoRenderDiffRatios(long uid, long ratio100ms, long ratio500ms) {
            // The ratios are narrowed to int before storing.
            components.getOrCreateUserStats(uid).getVideoRx().videoRenderDiftimeOverHighlevelRatio((int) ratio100ms);
            components.getOrCreateUserStats(uid).getVideoRx().videoRenderDiftimeOverLowlevelRatio((int) ratio500ms);
            return this;
        }

        public SessionStatisticBuilder setVideoStuck(long uid, int videoStuck) {
            components.getOrCreateUserStats(uid).getVideoRx().video_stuck(videoStuck);
            return this;
        }

        public SessionStatisticBuilder setVideoResolutionAndFps(long uid, int width, int height, int fps) {
            components.getOrCreateUserStats(uid).getVideoRx().videoResolution(width + "x" + height);
            components.getOrCreateUserStats(uid).getVideoRx().videoFps(fps);
            return this;
        }

        public SessionStatisticBuilder setVideoFrameStats(long uid, int maxFrameNetDelay, int minFrameNetDelay, int videoframeRecoverRate,
                                                          int videoframeLostRate, int maxFrameJbBufferDelay, int minFrameJbBufferDelay,
                                                          int receiveBitrate) {
            UserRxStats userStats = components.getOrCreateUserStats(uid);
            userStats.getVideoRx().videoJBBufferDelayMax(maxFrameJbBufferDelay);
            userStats.getVideoRx().videoJBBufferDelayMin(minFrameJbBufferDelay);
            userStats.getVideoRx().videoFrameNetDelayMax(maxFrameNetDelay);
            userStats.getVideoRx().videoFrameNetDelayMin(minFrameNetDelay);
            userStats.getVideoRx().videoFrameRecoverRatio(videoframeRecoverRate);
            userStats.getVideoRx().videoFrameLostRate(videoframeLostRate);
            userStats.getVideoRx().videoReceiveBitrate(receiveBitrate);
            return this;
        }

        public SessionStatisticBuilder setVideoDecodeStuckTime(long uid, int decodeStuckTime) {
            components.getOrCreateUserStats(uid).getVideoRx().videoDecodeStuckTime(decodeStuckTime);
            return this;
        }

        public SessionStatisticBuilder setVideoRates(long clientSetRate, long qosSetRate) {
            components.getTxCounterStats().videoClientSetRate(clientSetRate);
            components.getTxCounterStats().videoQosSetRate(qosSetRate);
            return this;
        }

        public SessionStatisticBuilder setRetransmitStats(long uid, int failedVideoRetransmitRate, int videoRetransmitDelay, int failedAudioRetransmitRate, int audioRetransmitDelay) {
            UserRxStats userStats = components.getOrCreateUserStats(uid);
            userStats.getVideoRx().video_retransmit_failed_count(failedVideoRetransmitRate);
            userStats.getVideoRx().video_arq_delay(videoRetransmitDelay);
            userStats.getAudioRx().audio_retransmit_failed_count(failedAudioRetransmitRate);
            userStats.getAudioRx().audio_arq_delay(audioRetransmitDelay);
            return this;
        }

        public SessionStatisticBuilder setCaptureTimestamp(long captureTimestamp) {
            SessionStatistic.this.captureTimestamp = captureTimestamp;
            return this;
        }

        public SessionStatisticBuilder setEncodeTimestamp(long encodeTimestamp) {
            SessionStatistic.this.encodeTimestamp = encodeTimestamp;
            return this;
        }

        public SessionStatisticBuilder setRenderTimestamp(long renderTimestamp) {
            SessionStatistic.this.renderTimestamp = renderTimestamp;
            return this;
        }

        public SessionStatisticBuilder setSendTimestamp(long sendTimestamp) {
            SessionStatistic.this.sendTimestamp = sendTimestamp;
            return this;
        }

        /**
         * Returns the live strategy entry, so callers fill it directly and no chaining is
         * possible.
         */
        public StrategyEntry strategyStats() {
            return components.getStrategyStats();
        }

        public SessionStatisticBuilder setVideoFrameInterval(long uid, int videoDecodeInterval) {
            components.getOrCreateUserStats(uid).getVideoRx().videoFrameInterval(videoDecodeInterval);
            return this;
        }

        public SessionStatisticBuilder setAvgQp(int avgQP) {
            components.getTxCounterStats().setAvgQP(avgQP);
            return this;
        }
    }

    public BitrateWindow getAudioTxCounterInstance() {
        return audioTxCounter;
    }

    public BitrateWindow getVideoTxCounterInstance() {
        return videoTxCounter;
    }

    public BitrateWindow getAudioRxCounter() {
        return audioRxCounter;
    }

    public BitrateWindow getVideoRxCounter() {
        return videoRxCounter;
    }

    public long getEncodeTimestamp() {
        return encodeTimestamp;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public long getRenderTimestamp() {
        return renderTimestamp;
    }

    public long getCaptureTimestamp() {
        return captureTimestamp;
    }

    /**
     * Loops over uids that have receive stats, not over the windows. A uid with stats but no
     * window reports decoder bitrate 0, and a window whose uid has no stats is not reported.
     */
    private void reportDecoderBitrates() {
        LongSparseArray<UserRxStats> userStats = components.getUserStats();
        for (int i = 0, len = userStats.size(); i < len; i++) {
            long uid = userStats.keyAt(i);
            AudioRxEntry userAudioRxStats = userStats.valueAt(i).getAudioRx();
            VideoRxEntry userVideoRxStats = userStats.valueAt(i).getVideoRx();

            BitrateWindow bitrateWindow = audioRxCounters.get(uid);
            if (bitrateWindow != null) {
                // Each per-uid window is recomputed here, once per refresh, just before its kbps
                // value is read.
                bitrateWindow.recompute();
                userAudioRxStats.audioDecoderBitrate(bitrateWindow.getBitrateKbps());
            } else {
                userAudioRxStats.audioDecoderBitrate(0L);
            }

            bitrateWindow = videoRxCounters.get(uid);
            if (bitrateWindow != null) {
                bitrateWindow.recompute();
                userVideoRxStats.videoDecoderBitrate(bitrateWindow.getBitrateKbps());
            } else {
                userVideoRxStats.videoDecoderBitrate(0L);
            }
        }
    }

    /**
     * 本地发送数据统计
     * <p>
     * 使用单独一个BitrateWindow来统计本地发包统计
     */
    public void recordAudioTxBytes(long sizeInBytes) {
        audioTxCounter.recordBytes(sizeInBytes);
    }

    public void recordVideoTxBytes(long sizeInBytes) {
        videoTxCounter.recordBytes(sizeInBytes);
    }

    /**
     * 单独每路的接收统计
     */
    public void recordAudioRxBytes(long uid, long sizeInBytes) {
        // Each received packet counts twice: in the aggregate window for the media type and in the
        // window for its sender uid.
        audioRxCounter.recordBytes(sizeInBytes);
        BitrateWindow bitrateWindow = audioRxCounters.get(uid);
        if (bitrateWindow == null) {
            bitrateWindow = new BitrateWindow();
            audioRxCounters.put(uid, bitrateWindow);
        }
        bitrateWindow.recordBytes(sizeInBytes);
    }

    public void recordVideoRxBytes(long uid, long sizeInBytes) {
        videoRxCounter.recordBytes(sizeInBytes);
        BitrateWindow bitrateWindow = videoRxCounters.get(uid);
        if (bitrateWindow == null) {
            bitrateWindow = new BitrateWindow();
            videoRxCounters.put(uid, bitrateWindow);
        }
        bitrateWindow.recordBytes(sizeInBytes);
    }

    public void updateVoiceRxStats(LongSparseArray<VoiceRxStatistics> voiceRxStatisticsArray) {
        // A null or empty map leaves every stored value unchanged.
        if (voiceRxStatisticsArray == null || voiceRxStatisticsArray.size() == 0) {
            return;
        }
        for (int i = 0; i < voiceRxStatisticsArray.size(); i++) {
            long uid = voiceRxStatisticsArray.keyAt(i);
            VoiceRxStatistics voiceRxStatistics = voiceRxStatisticsArray.valueAt(i);
            // Marks the uid as having audio data, creating its stats if needed.
            components.getOrCreateUserStats(uid).markAudioReceived();
            AudioRxEntry userAudioRxStats = components.getOrCreateUserStats(uid).getAudioRx();
            userAudioRxStats.setUid(uid);
            userAudioRxStats.voiceGap(voiceRxStatistics.gapPacketCountPeriod);
            // voiceCount is the total of gap, normal and PLC packets in the period, so voiceGap
            // can be read as a share of it.
            userAudioRxStats.voiceCount(voiceRxStatistics.gapPacketCountPeriod + voiceRxStatistics.normalPacketCountPeriod + voiceRxStatistics.plcPacketCountPeriod);
            userAudioRxStats.audiojbNormal(voiceRxStatistics.jbNormal);
            userAudioRxStats.audiojbPlc(voiceRxStatistics.jbPlc);
            userAudioRxStats.audiojbBlank(voiceRxStatistics.jbBlank);
            userAudioRxStats.audiojbDelay(voiceRxStatistics.jbDelay);
            userAudioRxStats.audioStuck(voiceRxStatistics.stuckTimeInterval);
        }
    }

    public void updateAvSyncStats(LongSparseArray<AVSyncStat> avSyncAdjustStats) {
        if (avSyncAdjustStats == null || avSyncAdjustStats.size() == 0) {
            return;
        }
        for (int i = 0; i < avSyncAdjustStats.size(); i++) {
            long uid = avSyncAdjustStats.keyAt(i);
            AVSyncStat avSyncAdjustStat = avSyncAdjustStats.valueAt(i);
            VideoRxEntry userVideoRxStats = components.getOrCreateUserStats(uid).getVideoRx();
            if (userVideoRxStats != null) {
                // Timestamp diffs and the accelerate and decelerate counts are narrowed to int.
                userVideoRxStats.vsyncMaxVideoAudioTimestampDiff((int) avSyncAdjustStat.getMaxVideoAudioTimestampDiff());
                userVideoRxStats.vsyncDecodeOnlyFrame((int) avSyncAdjustStat.getDecodeOnlyFrame());
                userVideoRxStats.vsyncVideoAccelerateSlowNum((int) avSyncAdjustStat.getVideoAccelerateSlowNum());
                userVideoRxStats.vsyncVideoAccelerateMediumNum((int) avSyncAdjustStat.getVideoAccelerateMediumNum());
                userVideoRxStats.vsyncVideoAccelerateFastNum((int) avSyncAdjustStat.getVideoAccelerateFastNum());
                userVideoRxStats.vsyncVideoDecelerateSlowNum((int) avSyncAdjustStat.getVideoDecelerateSlowNum());
                userVideoRxStats.vsyncVideoDecelerateMediumNum((int) avSyncAdjustStat.getVideoDecelerateMediumNum());
                userVideoRxStats.vsyncVideoDecelerateFastNum((int) avSyncAdjustStat.getVideoDecelerateFastNum());
            }
            AudioRxEntry userAudioRxStats = components.getOrCreateUserStats(uid).getAudioRx();
            if (userAudioRxStats != null) {
                userAudioRxStats.asyncMaxAudioVideoTimestampDiff((int) avSyncAdjustStat.getMaxAudioVideoTimestampDiff());
                userAudioRxStats.asyncAudioJitterbufferExtraDelay((int) avSyncAdjustStat.getAudioJitterbufferExtraDelay());
                userAudioRxStats.asyncAudioAccelerateNum((int) avSyncAdjustStat.getAudioAccelerateNum());
                userAudioRxStats.asyncAudioDecelerateNum((int) avSyncAdjustStat.getAudioDecelerateNum());
            }

        }
    }

    public void updateVideoRxStats(LongSparseArray<VideoRxStatistics> videoRxStatisticsLongSparseArray,
                                   LongSparseArray<VideoRxSubscribeModel> videoRxSubscribeModelLongSparseArray) {
        if (videoRxStatisticsLongSparseArray == null || videoRxStatisticsLongSparseArray.size() == 0) {
            return;
        }
        for (int i = 0; i < videoRxStatisticsLongSparseArray.size(); i++) {
            long uid = videoRxStatisticsLongSparseArray.keyAt(i);
            // needReport is true only when a subscribe model exists for the uid and it says to
            // report; a uid with no model is marked as not reported.
            VideoRxSubscribeModel subscribeModel = videoRxSubscribeModelLongSparseArray.get(uid);
            components.getOrCreateUserStats(uid).setNeedReport(subscribeModel != null && subscribeModel.needReport());
            VideoRxEntry userVideoRxStats = components.getOrCreateUserStats(uid).getVideoRx();
            userVideoRxStats.setUid(uid);
            VideoRxStatistics videoRxStatistics = videoRxStatisticsLongSparseArray.valueAt(i);
            // The resolution is stored as width "x" height text, for example 640x480.
            userVideoRxStats.videoResolution(videoRxStatistics.width + "x" + videoRxStatistics.height);
            userVideoRxStats.videoFps(videoRxStatistics.frameRate);
        }
    }

    /**
     * Swaps levels 5 and 6 and leaves all others as they are, so applying it twice returns the
     * original level.
     */
    public static int swapQualityLevel(int level) {
        switch (level) {
            case 5:
                return 6;
            case 6:
                return 5;
            default:
                return level;
        }
    }

    /**
     * Owns the current sample's entries (session, send, per-uid receive, strategy) and a queue of
     * encoded past samples. Each sample is three buffers pushed in a fixed order, and writeStats
     * reads them back in the same order.
     */
    private static class SessionComponents {

        public RxStats rxStats;
        public TxStats txStats;
        public SessionStats sessionStats;
        public LongSparseArray<UserRxStats> userStats;
        public StrategyStats strategyStats;
        public SampleBuffers.SampleQueue bufferQueue;
        /**
         * Counts samples pushed since the last clearAll; only clearAll sets it back to 0.
         */
        public int sampleCount;

        public SessionComponents() {
            this.rxStats = new RxStats();
            this.txStats = new TxStats();
            this.sessionStats = new SessionStats();
            this.userStats = new LongSparseArray<>();
            this.strategyStats = new StrategyStats();
            this.bufferQueue = SampleBuffers.obtainQueue();
            this.sampleCount = 0;
        }

        /**
         * The push order session, tx, rx must match the poll order in writeStats, or buffers would
         * be decoded with the wrong layout.
         */
        private void pushSample() {
            bufferQueue.push(SampleCodec.encode(this.sessionStats.getSample()));
            bufferQueue.push(SampleCodec.encode(this.txStats.getSample()));
            bufferQueue.push(UserRxStats.encodeAll(this.userStats));
            sampleCount++;
        }

        /**
         * Resets the values in each uid's stats but keeps the uids; clearAll also removes them.
         */
        public void resetSessionStats() {
            strategyStats.reset();
            txStats.reset();
            sessionStats.reset();
            for (int i = 0, len = userStats.size(); i < len; i++) {
                userStats.valueAt(i).reset();
            }
        }

        public void clearAll() {
            this.sampleCount = 0;
            resetSessionStats();
            bufferQueue.clear();
            userStats.clear();
        }

        // 获得上报间隔内的样本数
        public int getSampleSize() {
            // Gives the size of the current batch: 30 for a full batch, the remainder otherwise.
            // For example, 30 or 60 gives 30, 45 gives 15 and 0 gives 0.
            if (sampleCount > 0) {
                return sampleCount % 30 == 0 ? 30 : sampleCount % 30;
            } else {
                return 0;
            }
        }

        /**
         * Every call pushes a sample, so calling it is also what records one.
         */
        public boolean isReportDue() {
            pushSample();
            return sampleCount % 30 == 0;
        }

        public SessionEntry getSessionCounter() {
            return sessionStats.getEntry();
        }

        public TxEntry getTxCounterStats() {
            return txStats.getEntry();
        }

        public UserRxStats getOrCreateUserStats(long uid) {
            // Creates the stats on first use, so every uid that any setter or update touches gets
            // an entry.
            UserRxStats rxStats = userStats.get(uid);
            if (rxStats == null) {
                rxStats = new UserRxStats();
                userStats.put(uid, rxStats);
            }
            return rxStats;
        }

        public LongSparseArray<UserRxStats> getUserStats() {
            return userStats;
        }

        public StrategyEntry getStrategyStats() {
            return strategyStats.getEntry();
        }

        public void writeStats(JSONObject json) throws JSONException {
            StatisticsJsonUtils.checkNotNull(json);
            // The batch size is computed before draining and passed to each rx decode.
            final int countSampleSize = getSampleSize();
            strategyStats.writeTo(json);
            JSONObject tx = new JSONObject();
            JSONObject rx = new JSONObject();
            ByteBuffer byteBufferSession;
            ByteBuffer byteBufferTx;
            ByteBuffer byteBufferRx;
            Log.d("SessionStatistic", "buildRxJson countSampleSize:" + countSampleSize);
            Log.d("SessionStatistic", "memorySize:" + bufferQueue.memorySize());
            // Polls three buffers per pass; a null or empty buffer is skipped but still takes its
            // slot, so later triples stay aligned. The queue is empty when the loop ends.
            while (!bufferQueue.isEmpty()) {
                byteBufferSession = bufferQueue.poll();
                if (byteBufferSession != null && byteBufferSession.remaining() > 0) {
                    // Session samples are decoded straight into the top-level object, next to
                    // samples and interval.
                    SampleCodec.decodeToJson(json, sessionStats.getSample(), byteBufferSession.array(), byteBufferSession.arrayOffset(), byteBufferSession.remaining());
                }

                byteBufferTx = bufferQueue.poll();
                if (byteBufferTx != null && byteBufferTx.remaining() > 0) {
                    SampleCodec.decodeToJson(tx, txStats.getSample(), byteBufferTx.array(), byteBufferTx.arrayOffset(), byteBufferTx.remaining());
                }

                byteBufferRx = bufferQueue.poll();
                if (byteBufferRx != null && byteBufferRx.remaining() > 0) {
                    UserRxStats.decodeToJson(rx, rxStats, byteBufferRx, countSampleSize);
                }
            }

            // The tx and rx objects are added only when decoding put something in them.
            if (tx.length() > 0) {
                json.put("tx", tx);
            }
            if (rx.length() > 0) {
                json.put("rx", rx);
            }
        }
    }
}
