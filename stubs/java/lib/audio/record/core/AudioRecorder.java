package lib.audio.record.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the unserved recorder: records 16 kHz mono 16-bit audio through AudioRecord into
 * a WAV file, for at most maxSeconds, and reports state, time, data and progress to the listener
 * on the main thread. stop ends the recording and delivers the file.
 */
public class AudioRecorder {

    public static final int SAMPLE_RATE = 16000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean running;
    private Thread thread;

    public void start(final File file, final int maxSeconds, final RecordListener caller) {
        final RecordListener listener = onMainThread(caller);
        if (running) {
            return;
        }
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            listener.onError("AudioRecord could not be initialised");
            listener.onRecordFinish(null);
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long samples = 0;
                long max = (long) maxSeconds * SAMPLE_RATE;
                short[] buffer = new short[bufferSize / 2];
                byte[] bytes = new byte[buffer.length * 2];
                String result = null;
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(0);
                    out.write(new byte[44]);
                    record.startRecording();
                    listener.onRecordStateChanged(true);
                    while (running && samples < max) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n < 0) {
                            throw new IOException("AudioRecord read error " + n);
                        }
                        for (int i = 0; i < n; i++) {
                            bytes[2 * i] = (byte) buffer[i];
                            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                        }
                        out.write(bytes, 0, 2 * n);
                        samples += n;
                        long time = samples * 1000 / SAMPLE_RATE;
                        listener.onRecordData(java.util.Arrays.copyOf(buffer, n));
                        listener.onRecordTime(time);
                        listener.onRecordProgress(time, samples * 1f / max);
                    }
                    out.seek(0);
                    out.write(wavHeader(samples * 2));
                    result = file.getPath();
                } catch (Exception e) {
                    listener.onError(String.valueOf(e.getMessage()));
                } finally {
                    record.stop();
                    record.release();
                    running = false;
                    listener.onRecordStateChanged(false);
                }
                listener.onRecordFinish(result);
            }
        }, "AudioRecorder");
        thread.start();
    }

    /** Ends the recording; the listener then gets the file. */
    public void stop() {
        running = false;
    }

    /** Waits for the recording thread to end. */
    public void release() {
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The listener's calls, each posted to the main thread in order. */
    private static RecordListener onMainThread(final RecordListener listener) {
        return new RecordListener() {
            @Override
            public void onRecordStateChanged(boolean start) {
                MAIN.post(() -> listener.onRecordStateChanged(start));
            }

            @Override
            public void onRecordTime(long time) {
                MAIN.post(() -> listener.onRecordTime(time));
            }

            @Override
            public void onRecordData(short[] data) {
                MAIN.post(() -> listener.onRecordData(data));
            }

            @Override
            public void onRecordProgress(long time, float percent) {
                MAIN.post(() -> listener.onRecordProgress(time, percent));
            }

            @Override
            public void onRecordFinish(String tempFilePath) {
                MAIN.post(() -> listener.onRecordFinish(tempFilePath));
            }

            @Override
            public void onError(String description) {
                MAIN.post(() -> listener.onError(description));
            }
        };
    }

    private static byte[] wavHeader(long dataLength) {
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) dataLength);
        return h.array();
    }
}
