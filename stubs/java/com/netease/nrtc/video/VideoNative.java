package com.netease.nrtc.video;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.util.image.ImageSizeUtils;
import com.netease.nrtc.video.codec.CodecType;
import com.netease.nrtc.video.common.CodecUtils;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.render.NativeVideoRenderer;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the NetEase RTC SDK (nrtc, not served; its native video engine). This host has no hardware codec, GL or video
 * library, so hardware codecs fail to register, texture frames are refused, and the software "codec" passes the cropped and
 * scaled I420 picture through as its payload: sizes, counts and key frames are real, the picture is not compressed. The
 * rotation asked for travels with the frame instead of turning its pixels.
 */
public class VideoNative {

    private static final String TAG = "VideoNative";

    private long channelId;
    private NativeVideoSink sink;
    private FrameEncodedCallback encodedCallback;
    private long renderHandle;
    private int codecType;
    private float frameRate = 15f;
    private boolean keyFrameRequested;
    private int framesSinceKeyFrame;

    private byte[] processed;
    private int processedWidth;
    private int processedHeight;
    private int processedRotation;
    private byte[] cached;
    private int cachedLength;
    private int cachedWidth;
    private int cachedHeight;
    private int cachedRotation;

    private int decodedWidth;
    private int decodedHeight;
    private int decodedRotation;
    private boolean renderReported;

    public void initialize(long id) {
        channelId = id;
    }

    public void release() {
        codecType = 0;
        processed = null;
        cached = null;
        sink = null;
        encodedCallback = null;
    }

    public void setSink(NativeVideoSink sink) {
        this.sink = sink;
    }

    public void setEncodedCallback(FrameEncodedCallback callback) {
        this.encodedCallback = callback;
    }

    public void setRenderHandle(long handle) {
        renderHandle = handle;
        renderReported = false;
    }

    /** Frames are drawn through the render handle; the surface is taken as given. */
    public boolean setSurface(long handle) {
        return true;
    }

    public void setTextureHelper(SurfaceTextureHelper helper) {
    }

    public void setSharedContext(Object eglContext) {
    }

    public void setEglContext(EglBase.Context context) {
    }

    public boolean bindChannel(long id) {
        channelId = id;
        return true;
    }

    public void setFrameRate(float fps) {
        frameRate = fps;
    }

    /** The pass-through codec has no rate to hold to. */
    public void setBitrate(int bitrate) {
    }

    /** The next encoded frame is a key frame. */
    public void refresh() {
        keyFrameRequested = true;
    }

    /** A receiver's request goes to the remote sender over the network, which answers with a key frame. */
    public void requestKeyFrame() {
        Trace.info(TAG, channelId, "key frame requested");
    }

    /** Encoder: 0 when the codec is ready; hardware codecs fail here. */
    public int registerCodec(int type, int width, int height, int fps, int bitrate, int maxBitrate, int profile, boolean highProfile,
                             String extra) {
        frameRate = fps;
        return registerCodec(type, width, height);
    }

    /** Decoder (and encoder): 0 when the codec is ready; hardware codecs fail here. */
    public int registerCodec(int type, int width, int height) {
        if (CodecUtils.isHardware(type) || width * height <= 0) {
            Trace.error(TAG, channelId, "no codec " + CodecType.getName(type) + " for " + width + "x" + height);
            codecType = 0;
            return -1;
        }
        codecType = type;
        keyFrameRequested = true;
        return 0;
    }

    /** Textures need GL, which this host lacks. */
    public int processTextureFrame(int width, int height, int textureId, float[] matrix, int rotation, long captureTime,
                                   boolean send, boolean render, int angle) {
        return -1;
    }

    /** Crops the centre cropWidth x cropHeight of the frame and scales it to scaledWidth x scaledHeight; out, if given, gets a copy. */
    public int preprocessFrame(byte[] data, int size, int format, int width, int height, int rotation, boolean mirror, int cropWidth,
                               int cropHeight, int scaledWidth, int scaledHeight, byte[] out, int outFormat) {
        int outSize = ImageSizeUtils.getBufferSize(outFormat, scaledWidth, scaledHeight);
        if (size < ImageSizeUtils.getBufferSize(format, width, height) || outSize <= 0 || cropWidth > width || cropHeight > height) {
            return -1;
        }
        if (processed == null || processed.length != outSize) {
            processed = new byte[outSize];
        }
        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;
        int chromaOut = scaledWidth * scaledHeight;
        scalePlane(data, 0, width, x, y, cropWidth, cropHeight, processed, 0, scaledWidth, scaledHeight);
        scalePlane(data, width * height, width / 2, x / 2, y / 2, cropWidth / 2, cropHeight / 2,
                processed, chromaOut, scaledWidth / 2, scaledHeight / 2);
        scalePlane(data, width * height * 5 / 4, width / 2, x / 2, y / 2, cropWidth / 2, cropHeight / 2,
                processed, chromaOut * 5 / 4, scaledWidth / 2, scaledHeight / 2);
        processedWidth = scaledWidth;
        processedHeight = scaledHeight;
        processedRotation = rotation;
        if (out != null && out.length >= outSize) {
            System.arraycopy(processed, 0, out, 0, outSize);
        }
        return 0;
    }

    private static void scalePlane(byte[] src, int srcOffset, int srcStride, int x, int y, int cropWidth, int cropHeight,
                                   byte[] dst, int dstOffset, int dstWidth, int dstHeight) {
        for (int row = 0; row < dstHeight; row++) {
            int srcRow = srcOffset + (y + row * cropHeight / dstHeight) * srcStride + x;
            for (int col = 0; col < dstWidth; col++) {
                dst[dstOffset + row * dstWidth + col] = src[srcRow + col * cropWidth / dstWidth];
            }
        }
    }

    /** Keeps the frame to encode: the last preprocessed one, or the app's filtered data. */
    public int cacheFrame(byte[] data, byte[] dataMirror, int format, int length, int width, int height, boolean usePreprocessed,
                          int rotation) {
        if (usePreprocessed) {
            if (processed == null) {
                return -1;
            }
            data = processed;
            length = processed.length;
            width = processedWidth;
            height = processedHeight;
            rotation = processedRotation;
        } else if (data == null || length < ImageSizeUtils.getBufferSize(format, width, height)) {
            return -1;
        }
        cached = Arrays.copyOf(data, length);
        cachedLength = length;
        cachedWidth = width;
        cachedHeight = height;
        cachedRotation = rotation;
        return 0;
    }

    /** Hands the cached frame to the encoded callback; a key frame comes first after registering and every two seconds of frames. */
    public void encodeCachedFrame(boolean uploadEnd, long captureTime, int deviceOrientation, int renderRotation, boolean cacheEnd) {
        FrameEncodedCallback callback = encodedCallback;
        if (codecType == 0 || cached == null || callback == null) {
            return;
        }
        boolean keyFrame = keyFrameRequested || framesSinceKeyFrame >= Math.max(1, (int) (frameRate * 2));
        keyFrameRequested = false;
        framesSinceKeyFrame = keyFrame ? 1 : framesSinceKeyFrame + 1;
        callback.onEncoded(ByteBuffer.wrap(cached, 0, cachedLength), cachedLength, cachedWidth, cachedHeight,
                (byte) (keyFrame ? 1 : 0), (byte) 0, captureTime, cachedRotation);
    }

    public void renderCachedFrame(boolean uploadEnd, int angle, boolean cacheEnd) {
        if (cached != null) {
            NativeVideoRenderer.renderFrame(renderHandle, cachedWidth, cachedHeight, angle);
        }
    }

    public void redraw() {
        renderCachedFrame(false, cachedRotation, false);
    }

    /** 0 when the payload is a whole width x height picture for the registered codec, else -1. */
    public int decode(byte[] data, int length, boolean keyFrame, int width, int height, int rotation, long presentationTime,
                      boolean marker) {
        if (codecType == 0 || length < width * height * 3 / 2) {
            return -1;
        }
        NativeVideoSink.ReceiverCallback callback = sink == null ? null : sink.callback;
        if (callback != null && (width != decodedWidth || height != decodedHeight || rotation != decodedRotation)) {
            decodedWidth = width;
            decodedHeight = height;
            decodedRotation = rotation;
            callback.onFrameSizeChanged(width, height, rotation);
        }
        if (NativeVideoRenderer.renderFrame(renderHandle, width, height, rotation) && !renderReported && callback != null) {
            renderReported = true;
            callback.notifyRenderReady();
        }
        return 0;
    }
}
