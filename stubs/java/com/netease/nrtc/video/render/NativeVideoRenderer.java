package com.netease.nrtc.video.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the NetEase RTC SDK (nrtc, not served; the native renderer): the handle by which the codec draws into a Java renderer. */
public class NativeVideoRenderer {

    private static final Map<Long, NativeVideoRenderer> RENDERERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    public final long handle;
    private final IVideoRender renderer;

    public NativeVideoRenderer(IVideoRender renderer) {
        this.renderer = renderer;
        this.handle = NEXT_HANDLE.getAndIncrement();
        RENDERERS.put(handle, this);
    }

    /** Draws one frame into the renderer behind handle; false when the handle is 0 or disposed. */
    public static boolean renderFrame(long handle, int width, int height, int rotation) {
        NativeVideoRenderer nativeRenderer = handle == 0 ? null : RENDERERS.get(handle);
        if (nativeRenderer == null) {
            return false;
        }
        if (nativeRenderer.renderer instanceof SurfaceRenderer) {
            ((SurfaceRenderer) nativeRenderer.renderer).onFrame(width, height, rotation);
        }
        return true;
    }

    public void dispose() {
        RENDERERS.remove(handle);
    }
}
