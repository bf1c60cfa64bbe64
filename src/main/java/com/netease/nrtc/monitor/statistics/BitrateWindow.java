/*
 * Keeps a fixed 90-slot history of packet sizes and arrival times and turns it into packet and bit
 * rates over the last two seconds. recordBytes puts the newest entry in slot 0 and moves older
 * ones right, so the arrays stay ordered newest to oldest. recompute walks them in that order and
 * caches the rates, which the getters then read. Every method holds the shared lock, so recording
 * and recomputing may run on different threads.
 */
package com.netease.nrtc.monitor.statistics;

import android.os.SystemClock;

import java.util.Arrays;

/**
 * Utility to calculate bitrate based on timestamped buffer sizes.
 */
public class BitrateWindow {

    private static final int PACKET_HISTORY_SIZE = 90;

    public final Object lock = new Object();

    public int packetsPerSecond;
    public long bitsPerSecond;

    /**
     * A timestamp of 0 marks an empty slot; sizes are stored in bits (8 times the recorded byte
     * count), not bytes.
     */
    public long[] timestamps = new long[PACKET_HISTORY_SIZE];
    public long[] sizes = new long[PACKET_HISTORY_SIZE];

    public void clearWindow() {
        synchronized (lock) {
            Arrays.fill(timestamps, 0);
            Arrays.fill(sizes, 0);
        }
    }

    public void recompute() {
        synchronized (lock) {
            long now = SystemClock.elapsedRealtime();
            long sizesSum = 0;
            int i = 0;
            int packetsSum = 0;

            // only entries from the last two seconds are counted
            while (i < PACKET_HISTORY_SIZE && timestamps[i] > 0) {
                // Entries run newest first, so the first one older than 2000 ms means every later
                // one is older too and the scan can stop.
                if (now - timestamps[i] > 2000) {
                    break;
                }
                packetsSum++;
                sizesSum += sizes[i];
                i++;
            }
            // Rates are zeroed first, so an empty or fully expired window reports 0 rather than
            // the last result.
            bitsPerSecond = 0;
            packetsPerSecond = 0;
            if (i > 0) {
                // The totals are spread over the span from the oldest counted entry to now. For
                // example, three 100-byte packets with the oldest 500 ms ago give 2400 bits over
                // 500 ms, so 4800 bps and 6 packets/s. If every entry arrived in the current
                // millisecond, dtMillis is 0 and both rates stay 0.
                long dtMillis = (now - timestamps[i - 1]);
                if (dtMillis > 0) {
                    packetsPerSecond = (int) (1000.0f * packetsSum / dtMillis);
                    bitsPerSecond = (long) (1000.0f * sizesSum / dtMillis);
                }
            }
        }
    }

    public int getPacketsPerSecond() {
        synchronized (lock) {
            return packetsPerSecond;
        }
    }

    public long getBitrateKbps() {
        synchronized (lock) {
            // Integer division truncates, so 4800 bps reads as 4 kbps.
            return bitsPerSecond / 1000;
        }
    }

    public void recordBytes(long sizeInBytes) {
        synchronized (lock) {
            final long now = SystemClock.elapsedRealtime();
            // Shift the packet history to the right
            if (timestamps[0] != 0) {
                System.arraycopy(timestamps, 0, timestamps, 1, PACKET_HISTORY_SIZE - 1);
                System.arraycopy(sizes, 0, sizes, 1, PACKET_HISTORY_SIZE - 1);
            }
            timestamps[0] = now;
            sizes[0] = 8 * sizeInBytes;
        }
    }
}
