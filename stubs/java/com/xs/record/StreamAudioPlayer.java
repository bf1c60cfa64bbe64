package com.xs.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the SingSound SDK's player: plays a .wav (16-bit mono, at its header's rate) or a
 * 16 kHz .pcm file through AudioTrack and reports the end of a playback that was not stopped.
 */
public class StreamAudioPlayer {

    public interface AudioPlayCompeletedCallback {
        void onAudioPlayCompeleted();
    }

    private static final StreamAudioPlayer INSTANCE = new StreamAudioPlayer();

    private Thread playing;

    public static StreamAudioPlayer getInstance() {
        return INSTANCE;
    }

    /** Plays unless a playback is running. */
    public synchronized void play(String path, AudioPlayCompeletedCallback callback) {
        if (playing != null && playing.isAlive()) {
            return;
        }
        start(path, callback);
    }

    /** Stops what is playing and plays this. */
    public synchronized void playWithInterrupt(String path, AudioPlayCompeletedCallback callback) {
        stopPlay();
        start(path, callback);
    }

    public synchronized void stopPlay() {
        if (playing != null) {
            playing.interrupt();
            playing = null;
        }
    }

    private void start(final String path, final AudioPlayCompeletedCallback callback) {
        playing = new Thread(new Runnable() {
            @Override
            public void run() {
                if (playFile(path) && callback != null) {
                    callback.onAudioPlayCompeleted();
                }
            }
        }, "StreamAudioPlayer");
        playing.start();
    }

    /** True when the whole file was played. */
    private static boolean playFile(String path) {
        AudioTrack track = null;
        try (InputStream in = new FileInputStream(path)) {
            int rate = XSAudioRecorder.SAMPLE_RATE;
            if (path.endsWith(".wav")) {
                byte[] header = new byte[44];
                if (in.read(header) != 44) {
                    return false;
                }
                rate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
            }
            int size = Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 4096);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
            byte[] buffer = new byte[size];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                track.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (track != null) {
                track.stop();
                track.release();
            }
        }
    }
}
