package com.netease.nrtc.video.receiver;

import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.common.VideoFormat;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): what a video sender offers the engine: capture, encoding, publishing and the local preview. */
public abstract class SenderBase {

    public abstract boolean requestRedraw();
    public abstract void resetCodecIfNeeded();
    public abstract boolean isCapturing();
    public abstract void setFixedCropRatio(int ratio);
    public abstract void setRenderingEnabled(boolean enabled);
    public abstract boolean isExternalCapture();
    public abstract void setFrameFilterEnabled(boolean enabled);
    public abstract int setFrameFilterFormat(int format);
    public abstract void setMirrorX(boolean mirror);
    public abstract void setMirrorY(boolean mirror);
    public abstract boolean isHardwareCodec();
    public abstract void setLocalRecordEnabled(boolean enabled);
    public abstract VideoFormat getCaptureFormat();
    public abstract boolean isMirrorX();
    public abstract boolean isMirrorY();
    public abstract void stop();
    public abstract void dispose();
    public abstract VideoFormat getEncodeFormat();
    public abstract VideoFormat getRequestedFormat();
    public abstract void start(int width, int height, int fps);
    public abstract boolean isPublishActive();
    public abstract void setPublishEnabled(boolean enabled);
    public abstract void setSendingEnabled(boolean enabled);
    public abstract void setFrameRequest(int state, int type);
    public abstract void updateEncoderProfile(int bitrate, int frameRate, float scale);
    public abstract void setVideoProfile(int frameWidth, int frameHeight, int fps);
    public abstract void setProtocolVersion(int protocolVersion);
    public abstract boolean bindChannel(long channelId);
    public abstract void refresh();
    public abstract void setDeviceOrientation(int orientation);
    public abstract void setChannelId(long id);
    public abstract void setCaptureOrientation(int orientation);
    public abstract int setCapturer(IVideoCapturer capturer);
    public abstract boolean setupRenderer(IVideoRender renderer, boolean mirror, int scaleType);
    public abstract boolean setSharedEglContext(EglBase.Context context);
    public abstract void setCodec(int encoderType, boolean highProfile, boolean recv);
}
