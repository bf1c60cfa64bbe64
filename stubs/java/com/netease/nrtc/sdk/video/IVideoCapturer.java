package com.netease.nrtc.sdk.video;

import android.content.Context;

import com.netease.nrtc.video.gl.SurfaceTextureHelper;

import java.nio.ByteBuffer;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): a video source; the engine's own cameras and the app's external capturers implement it. */
public interface IVideoCapturer {

    void initialize(Context context, SurfaceTextureHelper surfaceTextureHelper, VideoCapturerObserver observer);

    void startCapture(int width, int height, int fps);

    void stopCapture() throws InterruptedException;

    void dispose();

    void changeCaptureFormat(int width, int height, int fps);

    int getCurrentZoom();

    int getMaxZoom();

    boolean hasMultipleCameras();

    int setFlash(boolean enabled);

    void setFocusAreas(float x, float y);

    void setMeteringAreas(float x, float y);

    void setZoom(int zoomLevel);

    int switchCamera();

    /** Where a capturer delivers its state and frames; the byte methods answer 0 when the frame is taken. */
    interface VideoCapturerObserver {

        void onCapturerStarted(boolean success);

        void onCapturerStopped();

        int onByteBufferFrameCaptured(ByteBuffer buffer, int length, int width, int height, int rotation, int frameRate, int format,
                                      long captureTimestamp, boolean mirror);

        int onByteBufferFrameCaptured(byte[] data, int length, int width, int height, int rotation, int frameRate, int format,
                                      long captureTimestamp, boolean mirror);

        int onTextureFrameCaptured(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, int frameRate,
                                   long captureTimestamp, boolean mirror);
    }
}
