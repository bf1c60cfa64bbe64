package com.netease.nrtc.video.capture;

import android.content.Context;

import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): the engine's own cameras, with the listeners the engine gives them. */
public abstract class BaseCapturer implements IVideoCapturer {

    /** A camera's life; the open, disconnect and first-frame events come down to the five the engine handles. */
    public interface CapturerEventListener {

        void onCameraOpening(String cameraName);

        void onCameraError(String errorDescription);

        void onCameraFreezed(String errorDescription);

        void onCameraClosed();

        void onCameraOpenSuccess();

        default void onCameraOpened(String cameraId) {
            onCameraOpenSuccess();
        }

        default void onCameraDisconnected() {
            onCameraClosed();
        }

        default void onFirstFrameAvailable() {
        }
    }

    public interface CameraSwitchListener {

        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    public CapturerEventListener eventListener;
    public CameraSwitchListener errorListener;
    public Context context;
    public SurfaceTextureHelper surfaceTextureHelper;
    public final boolean useSurfaceTexture;
    public final boolean preferFrontCamera;

    public BaseCapturer(boolean useSurfaceTexture, boolean preferFrontCamera) {
        this.useSurfaceTexture = useSurfaceTexture;
        this.preferFrontCamera = preferFrontCamera;
    }

    public void setEventListeners(CapturerEventListener eventListener, CameraSwitchListener switchListener) {
        this.eventListener = eventListener;
        this.errorListener = switchListener;
    }

    /** Capture is stopped by then; nothing else is held. */
    @Override
    public void dispose() {
    }
}
