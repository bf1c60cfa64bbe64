package com.xs.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the SingSound SDK's recorder: records 16 kHz mono 16-bit audio from the
 * microphone through AudioRecord to path + ".wav" (type 1) or path + ".pcm", and hands each
 * buffer to the callback as it arrives.
 */
public class XSAudioRecorder {

    public interface OnAudioDataCallback {
        void onAudioData(byte[] data, int size);

        void onBeginRecorder();

        void onCancel();

        void onCancelQuiet();

        void onError(int errorCode, String error);

        void onRecordStop();
    }

    public static final int SAMPLE_RATE = 16000;

    private static final int RUNNING = 0, STOP = 1, CANCEL = 2, QUIET = 3;

    private static final XSAudioRecorder INSTANCE = new XSAudioRecorder();

    private volatile boolean recording;
    private volatile int end;

    public static XSAudioRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized boolean start(String path, int type, final OnAudioDataCallback callback) {
        if (recording) {
            return false;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            callback.onError(1, "AudioRecord could not be initialised");
            return false;
        }
        final boolean wav = type == 1;
        final File file = new File(path + (wav ? ".wav" : ".pcm"));
        file.getParentFile().mkdirs();
        recording = true;
        end = RUNNING;
        final byte[] buffer = new byte[bufferSize];
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = 0;
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(0);
                    if (wav) {
                        out.write(new byte[44]);
                    }
                    record.startRecording();
                    callback.onBeginRecorder();
                    while (end == RUNNING) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n < 0) {
                            throw new IOException("AudioRecord read error " + n);
                        }
                        if (n > 0) {
                            out.write(buffer, 0, n);
                            length += n;
                            callback.onAudioData(buffer, n);
                        }
                    }
                    if (wav) {
                        out.seek(0);
                        out.write(wavHeader(length));
                    }
                } catch (Exception e) {
                    end = CANCEL;
                    callback.onError(2, String.valueOf(e.getMessage()));
                } finally {
                    record.stop();
                    record.release();
                    recording = false;
                }
                if (end == STOP) {
                    callback.onRecordStop();
                } else {
                    file.delete();
                    if (end == CANCEL) {
                        callback.onCancel();
                    } else {
                        callback.onCancelQuiet();
                    }
                }
            }
        }, "XSAudioRecorder").start();
        return true;
    }

    public void stop() {
        if (recording) {
            end = STOP;
        }
    }

    /** Cancels a recording: its file is deleted and onCancel follows. */
    public boolean cancel() {
        if (recording) {
            end = CANCEL;
        }
        return true;
    }

    /** Cancels a recording without notice: onCancelQuiet follows, for a release. */
    public void deleteSafe() {
        if (recording) {
            end = QUIET;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    private static byte[] wavHeader(long dataLength) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) dataLength);
        return h.array();
    }
}
