package com.netease.nrtc.monitor.statistics.buffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): queues of encoded statistics samples. */
public class SampleBuffers {

    public static SampleQueue obtainQueue() {
        return new SampleQueue();
    }

    /** First in, first out; a null sample keeps its slot. */
    public static class SampleQueue {

        private final LinkedList<ByteBuffer> samples = new LinkedList<>();

        public synchronized void push(ByteBuffer sample) {
            samples.add(sample);
        }

        public synchronized ByteBuffer poll() {
            return samples.poll();
        }

        public synchronized boolean isEmpty() {
            return samples.isEmpty();
        }

        public synchronized void clear() {
            samples.clear();
        }

        /** Bytes held by the queued samples. */
        public synchronized long memorySize() {
            long size = 0;
            for (ByteBuffer sample : samples) {
                size += sample == null ? 0 : sample.capacity();
            }
            return size;
        }
    }
}
