package com.netease.nrtc.video.gl;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

/** Stand-in for the NetEase RTC SDK (nrtc, not served; a device's GL texture): a SurfaceTexture on its own thread that passes each new frame on. */
public class SurfaceTextureHelper {

    /** Told of each frame the texture receives. */
    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }

    private final Handler handler;
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private final float[] transformMatrix = new float[16];
    private OnTextureFrameAvailableListener listener;

    private SurfaceTextureHelper(Handler handler) {
        this.handler = handler;
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            OnTextureFrameAvailableListener current = listener;
            if (current != null) {
                texture.getTransformMatrix(transformMatrix);
                current.onTextureFrameAvailable(0, transformMatrix, texture.getTimestamp());
            }
        }, handler);
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(new Handler(thread.getLooper()));
    }

    public Handler getHandler() {
        return handler;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setTextureSize(int width, int height) {
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public void startListening(OnTextureFrameAvailableListener listener) {
        this.listener = listener;
    }

    public void stopListening() {
        listener = null;
    }

    public void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    /** Ends the helper's thread and releases its texture. */
    public void dispose() {
        listener = null;
        handler.getLooper().quitSafely();
        surfaceTexture.release();
    }

    /** The frame is done with; the texture may take the next. */
    public void returnTextureFrame() {
    }
}
