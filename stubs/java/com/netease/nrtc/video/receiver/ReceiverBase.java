package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.core.VideoStats;
import com.netease.nrtc.video.render.IVideoRender;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): what a video receiver offers the engine: one remote user's payloads in, decoded and rendered. */
public abstract class ReceiverBase {

    public abstract void setDeviceOrientation(int orientation);
    public abstract void setAutoRotate(boolean autoRotate);
    public abstract void setProtocolVersion(int version);
    public abstract void setReceiving(boolean receiving);
    public abstract boolean isReceiving();
    public abstract void setRendering(boolean rendering);
    public abstract boolean setSurfaceHandle(long handle);
    public abstract void setBitrate(int bitrate);
    public abstract void dispose();
    public abstract boolean requestKeyFrame();
    public abstract void setCodecType(int codecType);
    public abstract void refreshCodec();
    public abstract void onFrameReceived(int bytesRead, byte[] data, int offset, boolean marker);
    public abstract boolean setRenderer(IVideoRender renderer, boolean mirror, int scalingType);
    public abstract VideoStats getStats();
}
