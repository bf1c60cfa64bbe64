package com.netease.nrtc.video.render;

import com.netease.nrtc.util.image.ImageSizeUtils;
import com.netease.nrtc.video.gl.EglBase;

/** Stand-in for the NetEase RTC SDK (nrtc, not served; a GL renderer): keeps the layout it is given and tells its owner of the frames it is handed. */
public class SurfaceRenderer implements IVideoRender {

    private long session;
    private boolean attached;
    RendererEvents events;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean firstFrameRendered;

    public void init(EglBase.Context sharedContext, RendererEvents events) {
        this.events = events;
    }

    public void setMirror(boolean mirror) {
    }

    public void setScalingType(ImageSizeUtils.ScalingType scalingType) {
    }

    public void refreshLayout() {
    }

    /** A frame reaches the view: the first one and each new size are reported. */
    void onFrame(int width, int height, int rotation) {
        RendererEvents listener = events;
        if (listener == null) {
            return;
        }
        if (width != frameWidth || height != frameHeight || rotation != frameRotation) {
            frameWidth = width;
            frameHeight = height;
            frameRotation = rotation;
            listener.onFrameResolutionChanged(width, height, rotation);
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            listener.onFirstFrameRendered();
        }
    }

    @Override
    public boolean isAttachedToSession() {
        return attached;
    }

    @Override
    public long getAttachedSession() {
        return session;
    }

    @Override
    public boolean isExternalRender() {
        return false;
    }

    @Override
    public boolean attachToSession(long session) {
        this.session = session;
        attached = true;
        return true;
    }

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public void release() {
        attached = false;
        events = null;
    }
}
