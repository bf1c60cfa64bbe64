/*
 * Takes captured video frames from an IVideoCapturer, either pooled byte copies or OES textures,
 * and moves them to one dedicated handler thread, where a VideoNative object crops, scales,
 * rotates, optionally filters, encodes and renders them. Encoded output comes back through
 * onEncoded, is copied into encodedFrame, packed and pushed to the EncodedVideoSink. The capture
 * callbacks validate each frame and copy it into one of two pooled buffers, then post the work.
 * Setters called from other threads only record values under small locks (stateLock, profileLock,
 * sendLock, fpsLock and others) and raise dirty flags such as codecDirty, bitrateDirty, fpsChanged
 * and scaleChanged, which the next frame on the sender thread consumes to re-register the codec or
 * update bitrate and rate. The constructor starts the thread and sets up the native object first;
 * dispose stops capture, releases native resources on that thread and then clears the handler,
 * after which posted work is refused.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import com.netease.nrtc.base.HandlerUtils;
import com.netease.nrtc.base.Size;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.thread.ResourceTracker;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.engine.impl.EncodedVideoSink;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.monitor.Monitor;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.util.config.DefaultVideoConfig;
import com.netease.nrtc.util.image.ImageSizeUtils;
import com.netease.nrtc.util.image.Y4mFileWriter;
import com.netease.nrtc.video.FpsController;
import com.netease.nrtc.video.DecodedFrame;
import com.netease.nrtc.video.FrameEncodedCallback;
import com.netease.nrtc.video.NativeVideoSink;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.buffer.YuvBuffer;
import com.netease.nrtc.video.capture.BaseCapturer;
import com.netease.nrtc.video.codec.CodecExtraConfig;
import com.netease.nrtc.video.codec.CodecType;
import com.netease.nrtc.video.common.CodecUtils;
import com.netease.nrtc.video.common.VideoFormat;
import com.netease.nrtc.video.common.VideoListener;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.packet.FramePacket;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;
import com.netease.nrtc.video.render.RenderCommon;
import com.netease.nrtc.video.render.RendererEvents;
import com.netease.nrtc.video.render.SurfaceRenderer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoSender extends SenderBase implements FrameEncodedCallback, NativeVideoSink.ReceiverCallback, RendererEvents {

    private static final String TAG = "VideoSender";

    /**
     * Slack added to the encoded payload length when sizing encodedData for
     * FramePacket.Packer.pack; a 5000-byte frame gets a 5024-byte array.
     */
    private static final int HEADER_LENGTH = 24;
    // buffer pool size
    private static final int BUFFER_COUNT = 2;
    /**
     * Ceiling applied in updateEncoderProfile: a request for 60 fps is stored as 30, while zero or
     * negative requests are ignored there.
     */
    private static final int MAX_ENCODE_FPS = 30;
    /**
     * Base length of a statistics window in checkFpsWindow; the window in force is fpsAdjustLevel
     * times this, so 20 s at level 1 and 40 s at level 2.
     */
    private static final int WINDOW_INTERVAL_MS = 20 * 1000;

    public Context context;
    /**
     * Native object that preprocesses, caches, encodes and renders frames; calls into it are made
     * from the sender thread, either through the run helpers or from the frame paths.
     */
    public VideoNative nativeSender;
    /**
     * Bound to the sender thread inside the constructor's runAndWait; the methods that touch
     * encoder state call check() on it first.
     */
    public ResourceTracker threadChecker;
    public EncodedVideoSink encodedCallback;
    /**
     * Receives capture, codec, first-frame, filter and renderer events; each use copies it to a
     * local or null-checks it first.
     */
    public VideoListener videoListener;

    /**
     * Packs encodedFrame into encodedData for the sink; the capture-side buffer pool is
     * frameBuffers, not this object.
     */
    public FramePacket.Packer frameBufferPool;
    /**
     * Grow-only output array for packed frames, reused across frames on the sender thread.
     */
    public byte[] encodedData;
    /**
     * Handler of the nrtc_video_tx thread; read and cleared under threadLock, and null after
     * dispose, at which point the run helpers refuse work.
     */
    public Handler handler;

    /**
     * Single reused descriptor filled by encodeByteBuffer and read by sendEncodedFrame.
     */
    public DecodedFrame encodedFrame = new DecodedFrame();

    /**
     * sendingEnabled, publishEnabled and localRecordEnabled are guarded by sendLock: frames are
     * encoded when sending is on together with publish or local record (isEncodingActive), but
     * packed output goes to the sink only when sending and publish are both on (isPublishActive).
     */
    public boolean sendingEnabled = false;
    /**
     * Guarded by renderLock rather than sendLock; gates the local preview path for each frame.
     */
    public boolean renderingEnabled = false;
    public boolean publishEnabled = false;
    public boolean localRecordEnabled = false;

    /**
     * Degrees used in the rotation and preview-angle maths of byte-buffer frames and in the
     * texture-path preview angle; guarded by orientationLock.
     */
    public int deviceOrientation;
    /**
     * Guarded by stateLock; added to deviceOrientation to form totalOrientation for the encoder.
     */
    public int captureOrientation = 0;

    public IVideoCapturer capturer;
    /**
     * Set from onCapturerStarted's success flag and cleared by onCapturerStopped or stop; start
     * and setCapturer refuse to proceed while it is true.
     */
    public AtomicBoolean capturing = new AtomicBoolean(false);
    /**
     * Shared EGL context used when setCapturer first creates textureHelper, when a SurfaceRenderer
     * is initialised, and by texture-path codec registration.
     */
    public EglBase.Context eglContext = null;
    public final Object eglLock = new Object();

    /**
     * Per-layer key frame request flags set by setFrameRequest and cleared when sending or
     * publishing turns on; while forcedKeyFrameLayer is -1, a set layer-0 flag makes the
     * byte-buffer path skip one frame and clear itself, and a set layer-1 flag skips frames until
     * it is cleared.
     */
    public AtomicBoolean keyFrameRequestedLayer0 = new AtomicBoolean(false);
    public AtomicBoolean keyFrameRequestedLayer1 = new AtomicBoolean(false);
    /**
     * -1 disables forced mode; any other value N lets the byte-buffer path pass only frames whose
     * qosFrameCount is a multiple of N, ignoring both request flags.
     */
    public int forcedKeyFrameLayer = -1;

    /**
     * Multiplier on WINDOW_INTERVAL_MS; reset to 1 by setVideoProfile and raised every second
     * window by checkFpsWindow.
     */
    public int fpsAdjustLevel = 1;
    /**
     * Number of statistics windows closed since construction; never reset.
     */
    public int fpsAdjustCount = 0;
    /**
     * Elapsed-realtime start of the current window, set by start and by checkFpsWindow.
     */
    public long fpsWindowStart = 0L;
    /**
     * Per-window counters guarded by fpsWindowLock: frames accepted from the capturer, frames lost
     * because no pooled buffer was free, and frames dropped by the fps controller; zeroed whenever
     * a window closes.
     */
    public long cameraFrameCount = 0L;
    public long dropByBufferCount = 0L;
    public long dropByFpsCount = 0L;
    public final Object fpsWindowLock = new Object();

    /**
     * capturerLock guards capturer, textureHelper creation and externalCapture; channelLock guards
     * channelId, orientationLock deviceOrientation, sendLock the send flags and renderLock
     * renderingEnabled.
     */
    public final Object capturerLock = new Object();
    public final Object channelLock = new Object();
    public final Object orientationLock = new Object();
    public final Object sendLock = new Object();
    public final Object renderLock = new Object();

    /**
     * Byte-buffer frames reaching the send branch while this is positive are preprocessed and
     * cached but not encoded, and each decrements it; with the initial 2, encoding starts on the
     * third such frame. Never reset.
     */
    public int skipFramesLeft = 2;
    /**
     * Reused for every onFrameFilter call; the listener may rewrite width, height, rotation,
     * format, dataLen and dualInput, which are read back before caching.
     */
    public VideoFrame reusableFrame = new VideoFrame();
    /**
     * One-shot flags for the first-frame callback and the first filter log; never reset, so a
     * restarted capture does not report again.
     */
    public boolean firstFrameReported = false;
    public boolean filterFrameReported = false;
    /**
     * Read by the byte-buffer path once per frame; the format starts at 13 and
     * setFrameFilterFormat admits only 1 or 13.
     */
    public AtomicBoolean frameFilterEnabled = new AtomicBoolean(false);
    public AtomicInteger frameFilterFormat = new AtomicInteger(13);

    /**
     * Equivalent to calling the constructor.
     */
    public static VideoSender create(Context context, EncodedVideoSink encodedCallback, VideoListener videoListener) {
        return new VideoSender(context, encodedCallback, videoListener);
    }

    /**
     * Starts the sender thread, then performs native initialisation on it through runAndWait, so
     * the constructor returns only once the native object is set up and threadChecker is bound to
     * that thread.
     */
    public VideoSender(Context context, EncodedVideoSink encodedCallback, VideoListener videoListener) {
        synchronized (threadLock) {
            this.context = context;
            this.encodedCallback = encodedCallback;
            this.videoListener = videoListener;
            // The fps controller has to exist before any capture callback calls countFrame or
            // setTargetFps.
            frameController = new FpsController();
            frameBufferPool = new FramePacket.Packer();

            // Urgent-display priority for the thread that preprocesses, encodes and renders the
            // frames.
            HandlerThread thread = new HandlerThread("nrtc_video_tx", Process.THREAD_PRIORITY_URGENT_DISPLAY);
            thread.start();
            handler = new Handler(thread.getLooper());
            threadChecker = new ResourceTracker();
            // Both pooled capture buffers start free; their arrays are allocated lazily on first
            // use.
            Arrays.fill(bufferFree, true);

            nativeSender = new VideoNative();
            runAndWait(() -> {
                // Runs on the new thread; bind() at the end ties threadChecker to it, which the
                // later check() calls rely on.
                nativeSender.initialize(0L);
                nativeSender.setEncodedCallback(this);
                nativeSender.setSink(new NativeVideoSink(context, 0L, this));
                threadChecker.bind();
            });
        }
    }

    /**
     * Pushes min(sourceFps, controller target) to the encoder; for a 24 fps camera and a 30 fps
     * target it sets 24. Called from the frame paths or posted by setVideoProfile, so it runs on
     * the sender thread.
     */
    private void applyTargetFps() {
        threadChecker.check();
        int targetFps = getTargetFps();
        synchronized (stateLock) {
            nativeSender.setFrameRate(targetFps);
        }
    }

    @Override
    public boolean requestRedraw() {
        // Returns false when rendering is off or the handler is gone; true means the redraw was
        // run inline or queued, not that it has finished.
        return isRenderingEnabled() && runOnSenderThread(() -> nativeSender.redraw());
    }

    @Override
    public void resetCodecIfNeeded() {
        // Re-runs encoder selection with the current format and frame size; when that would pick a
        // different encoder than the registered one, codecDirty makes the next frame with encoding
        // active re-register the codec.
        synchronized (stateLock) {
            // check if encoder changed
            if (encoderType != CodecUtils.selectEncoder(context, codecFormat, frameWidth, frameHeight, EngineConfig.extendedEncoderEnabled)) {
                codecDirty = true;
                Trace.info(TAG, "reset video codec");
            }
        }
    }

    @Override
    public boolean isCapturing() {
        return capturing.get();
    }

    @Override
    public void onRendererStatus(long id, boolean sendFullIntraRequest, String errorMessage) {
        // Forwards with this sender's channel id; the id argument is not used.
        VideoListener listener = videoListener;
        if (listener != null) {
            listener.onRendererStatus(getChannelId(), sendFullIntraRequest, errorMessage);
        }
    }

    @Override
    public void onFrameResolutionChanged(int width, int height, int rotation) {
        VideoListener listener = videoListener;
        if (listener != null) {
            listener.onFrameResolutionChanged(getChannelId(), width, height, rotation);
        }
    }

    @Override
    public void onVideoEvent(int event) {
        VideoListener listener = videoListener;
        if (listener != null) {
            listener.onVideoEvent(getChannelId(), event);
        }
    }

    @Override
    public int onEncoded(ByteBuffer buffer, int dataLen, int width, int height, byte frameType, byte packetType, long timestamp, int rotation) {
        // Entry point registered through setEncodedCallback(this); copies the output and sends it
        // if publishing. Always returns 0.
        threadChecker.check();
        encodeByteBuffer(buffer, dataLen, width, height, frameType, packetType, timestamp, rotation);
        return 0;
    }

    @Override
    public boolean isFrameFilterEnabled() {
        return frameFilterEnabled.get();
    }

    @Override
    public int getFrameFilterFormat() {
        return frameFilterFormat.get();
    }

    public boolean isRenderingEnabled() {
        synchronized (renderLock) {
            return renderingEnabled;
        }
    }

    @Override
    public void setFixedCropRatio(int ratio) {
        // Equal ratios change nothing; a new ratio sets cropChanged, which the next byte-buffer
        // frame consumes to recompute crop and scaled sizes through ImageSizeUtils.getCropSize.
        synchronized (stateLock) {
            if (cropRatio == ratio)
                return;
            cropRatio = ratio;
            cropChanged = true;
            Trace.info(TAG, "set fixed crop ratio : " + cropRatio);
        }
    }

    @Override
    public void setRenderingEnabled(boolean enabled) {
        synchronized (renderLock) {
            renderingEnabled = enabled;
        }
        Trace.info(TAG, " enable rending -> " + enabled);
    }

    @Override
    public boolean isExternalCapture() {
        synchronized (capturerLock) {
            return externalCapture;
        }
    }

    @Override
    public void setFrameFilterEnabled(boolean enabled) {
        Trace.info(TAG, "set frame filter " + enabled);
        frameFilterEnabled.set(enabled);
    }

    @Override
    public int setFrameFilterFormat(int format) {
        Trace.info(TAG, "set frame filter format " + format);
        if (format != 1 && format != 13) {
            return -1;
        }
        frameFilterFormat.set(format);
        return 0;
    }

    @Override
    public void setMirrorX(boolean mirror) {
        mirrorX = mirror;
    }

    @Override
    public void setMirrorY(boolean mirror) {
        mirrorY = mirror;
    }

    @Override
    public boolean isHardwareCodec() {
        // True when the registered encoder type is a hardware one; the registration failure
        // handling uses this to decide on the software retry.
        synchronized (stateLock) {
            return CodecUtils.isHardwareEncoder(encoderType);
        }
    }

    @Override
    public void onFirstFrameRendered() {
        VideoListener listener = videoListener;
        if (listener != null) {
            listener.onFirstFrameRendered(getChannelId());
        }
    }

    @Override
    public void setLocalRecordEnabled(boolean enabled) {
        synchronized (sendLock) {
            localRecordEnabled = enabled;
        }
        Trace.info(TAG, " enable local record -> " + enabled);
    }

    @Override
    public VideoFormat getCaptureFormat() {
        return new VideoFormat(outWidth, outHeight, outRotation);
    }

    @Override
    public boolean isMirrorX() {
        return mirrorX;
    }

    @Override
    public boolean isMirrorY() {
        return mirrorY;
    }

    @Override
    public void stop() {
        Trace.info(TAG, "stop");
        synchronized (capturerLock) {
            if (capturer == null) {
                Trace.error(TAG, "stopSend : capturer is null, may not set or has stopped");
            } else {
                try {
                    capturer.stopCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                    Trace.error(TAG, "stop video capture error: " + e.getMessage());
                }
                capturer.dispose();
            }
            capturing.compareAndSet(true, false);
        }
    }

    @Override
    public void dispose() {
        Trace.info(TAG, "dispose");
        stop();
        runAndWait(() -> {
            nativeSender.setRenderHandle(0L);
            nativeSender.release();
        });
        synchronized (threadLock) {
            HandlerUtils.release(handler);
            handler = null;
        }
        synchronized (capturerLock) {
            if (textureHelper != null) {
                textureHelper.dispose();
                textureHelper = null;
            }
        }
        synchronized (rendererLock) {
            if (nativeRenderer != null) {
                nativeRenderer.dispose();
                nativeRenderer = null;
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
        }
        // Copied to a local so the close and the clear act on one instance.
        Y4mFileWriter dumper = yuvDumper;
        if (dumper != null) {
            dumper.close();
            yuvDumper = null;
        }
        frameData = null;
        frameDataMirror = null;
        // Drops the pooled capture arrays; the bufferFree flags are left as they are.
        releaseFrameBuffers();
        // Frames counted at the encode step minus those handed to encodeCachedFrame; with 100
        // counted and 90 encoded this logs 10. sentCount counts packets delivered to the sink.
        long dropFrames = qosFrameCount - sentFrameCount;
        Trace.info(TAG, "statistics -> (send:" + sentCount + ", drop by qos:" + dropFrames + ")");
    }

    @Override
    public VideoFormat getEncodeFormat() {
        int width;
        int height;
        synchronized (stateLock) {
            width = 0;
            if (frameWidth * frameHeight > 0) {
                width = alignTo4(frameWidth * scale);
                height = alignTo4(frameHeight * scale);
            } else {
                height = 0;
            }
        }
        // Zero area means no frame has been seen yet, or the scaled size floored to 0.
        if (width * height == 0) {
            synchronized (profileLock) {
                width = profileWidth;
                height = profileHeight;
            }
        }
        int fps = frameController.getOutputFps();
        return new VideoFormat(width, height, fps);
    }

    @Override
    public VideoFormat getRequestedFormat() {
        synchronized (profileLock) {
            return new VideoFormat(profileWidth, profileHeight, requestFps);
        }
    }

    /**
     * Runs inline when already on the sender thread, wrapping any exception in RuntimeException,
     * otherwise posts; returns false if the handler is gone or the post fails, so callers must
     * release what they passed in, as the capture callbacks do.
     */
    private boolean runOnSenderThread(Runnable runnable) {
        synchronized (threadLock) {
            // threadLock is held across the check and the post so dispose cannot clear the handler
            // in between.
            if (handler != null) {
                if (handler.getLooper().getThread() == Thread.currentThread()) {
                    try {
                        runnable.run();
                        return true;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    return handler.post(runnable);
                }
            }
            return false;
        }
    }

    /**
     * Blocks until the runnable finishes on the sender thread, or runs it inline when called from
     * that thread. If the handler is gone or the post fails, returns at once without running it.
     */
    private void runAndWait(Runnable runnable) {
        boolean success = false;
        final CountDownLatch latch = new CountDownLatch(1);
        synchronized (threadLock) {
            if (handler != null) {
                if (handler.getLooper().getThread() != Thread.currentThread()) {
                    success = handler.post(() -> {
                        runnable.run();
                        latch.countDown();
                    });
                } else {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // Waiting happens after threadLock is released, so the posted task can itself take
        // threadLock, for example through runOnSenderThread, without deadlocking.
        if (success) {
            ThreadUtils.awaitUninterruptibly(latch);
        }
    }

    /**
     * Like runAndWait but returns the callable's boolean; a posted callable that throws leaves the
     * result false, and false is also returned when the handler is gone or the post fails.
     */
    private boolean callAndWait(final Callable<Boolean> callable) {
        // Mutable holder so the lambda, which can only capture effectively final locals, can hand
        // back its value.
        class Result {
            public boolean value = false;
        }
        final Result result = new Result();
        boolean success = false;
        final CountDownLatch latch = new CountDownLatch(1);
        synchronized (threadLock) {
            if (handler != null) {
                if (handler.getLooper().getThread() != Thread.currentThread()) {
                    success = handler.post(() -> {
                        try {
                            result.value = callable.call();
                        } catch (Exception e) {
                        }
                        latch.countDown();
                    });
                } else {
                    try {
                        return callable.call();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        if (success) {
            ThreadUtils.awaitUninterruptibly(latch);
        }
        return result.value;
    }

    /**
     * Called from the frame paths when bitrateDirty is set.
     */
    private void setNativeBitrate(int bitrate) {
        threadChecker.check();
        synchronized (stateLock) {
            nativeSender.setBitrate(bitrate);
        }
    }

    @Override
    public void start(int width, int height, int fps) {
        // No callback is made for a missing capturer or one already running; both cases just log
        // and return.
        if (capturer == null) {
            Trace.error(TAG, "start failed, capturer has not set yet!");
            return;
        }
        synchronized (capturerLock) {
            if (isCapturing()) {
                Trace.error(TAG, "startSend : Capturer is running!");
                return;
            }
        }

        Trace.info(TAG, "start : " + width + "x" + height + "@" + fps);
        // update video profile
        synchronized (profileLock) {
            profileWidth = width;
            profileHeight = height;
            requestFps = fps;
        }
        boolean success = true;
        synchronized (capturerLock) {
            if (capturer != null) {
                try {
                    capturer.initialize(context, textureHelper, capturerObserver);
                    capturer.startCapture(width, height, fps);
                } catch (Exception e) {
                    Trace.error(TAG, e.getMessage());
                    success = false;
                }
            }
            if (!success) {
                if (videoListener != null) {
                    videoListener.onCapturerStarted(false);
                }
                return;
            }
        }

        // On success the controller target is set and the first statistics window starts now.
        frameController.setTargetFps(fps);
        synchronized (fpsWindowLock) {
            fpsWindowStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public boolean isPublishActive() {
        synchronized (sendLock) {
            return sendingEnabled && publishEnabled;
        }
    }

    @Override
    public void setPublishEnabled(boolean enabled) {
        boolean enable = false;
        synchronized (sendLock) {
            enable = !publishEnabled && enabled;
            publishEnabled = enabled;
        }
        Trace.info(TAG, -300000L, " enable publish -> " + enabled);
        // Clearing the request flags lets the byte-buffer path encode from the first frame after
        // publishing starts instead of skipping for an earlier request.
        if (enable) {
            keyFrameRequestedLayer0.set(false);
            keyFrameRequestedLayer1.set(false);
        }
    }

    @Override
    public void setSendingEnabled(boolean enabled) {
        boolean enable = false;
        synchronized (sendLock) {
            enable = !sendingEnabled && enabled;
            sendingEnabled = enabled;
        }
        Trace.info(TAG, " enable sending -> " + enabled);
        if (enable) {
            keyFrameRequestedLayer0.set(false);
            keyFrameRequestedLayer1.set(false);
            synchronized (stateLock) {
                codecDirty = true;
            }
        }
    }

    @Override
    public void setFrameRequest(int state, int type) {
        if (type == 0) {
            keyFrameRequestedLayer0.set(state == 1);
        } else if (type == 1) {
            keyFrameRequestedLayer1.set(state == 1);
        } else if (state == 1) {
            forcedKeyFrameLayer = type;
        } else if (state == 0) {
            forcedKeyFrameLayer = -1;
        }
    }

    @Override
    public void updateEncoderProfile(int bitrate, int frameRate, float scale) {
        Trace.debug(TAG, "update video encoder profile:" + bitrate + " bps, fps:" + frameRate + ", scale:" + scale);

        // Out-of-range scale becomes 1: 1.5 or 0 both become 1.0, while 0.5 is kept.
        if (scale > 1.0F || scale <= 0.0F) {
            scale = 1.0F;
        }
        if (frameRate > MAX_ENCODE_FPS) {
            frameRate = MAX_ENCODE_FPS;
        }
        synchronized (stateLock) {
            // check if bitrate changed
            if (bitrate > 0 && bitrate != this.bitrate) {
                this.bitrate = bitrate;
                bitrateDirty = true;
            }
            // check if fps changed
            if (frameRate > 0 && frameRate != getTargetFps()) {
                frameController.setTargetFps(frameRate);
                fpsChanged = true;
            }
            // check if scale changed
            if (scale != this.scale) {
                this.scale = scale;
                scaleChanged = true;
            }
        }
    }

    @Override
    public void setVideoProfile(int frameWidth, int frameHeight, int fps) {
        Trace.debug(TAG, "setVideoProfile " + frameWidth + "x" + frameHeight + "@" + fps);
        boolean fpsChanged = false;
        boolean sizeChanged = false;
        synchronized (profileLock) {
            changeCaptureFormat(frameWidth, frameHeight, fps);
            fpsChanged = fps != requestFps;
            sizeChanged = profileWidth != frameWidth || profileHeight != frameHeight;
            profileWidth = frameWidth;
            profileHeight = frameHeight;
            requestFps = fps;
        }
        synchronized (stateLock) {
            cropChanged = sizeChanged;
        }
        frameController.setTargetFps(fps);
        if (fpsChanged) {
            runOnSenderThread(() -> applyTargetFps());
        }
        // Shrinks the statistics window back to WINDOW_INTERVAL_MS.
        resetFpsLevel();
    }

    private boolean isEncodingActive() {
        synchronized (sendLock) {
            return (sendingEnabled && (publishEnabled || localRecordEnabled));
        }
    }

    @Override
    public void setProtocolVersion(int protocolVersion) {
        synchronized (stateLock) {
            Trace.info(TAG, "set protocol ver -> " + protocolVersion);
            this.protocolVersion = protocolVersion;
        }
    }

    @Override
    public boolean bindChannel(long channelId) {
        return callAndWait(() -> nativeSender.bindChannel(channelId));
    }

    @Override
    public void refresh() {
        runOnSenderThread(() -> nativeSender.refresh());
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        synchronized (orientationLock) {
            deviceOrientation = orientation;
            Trace.info(TAG, "device orientation->" + orientation);
        }
    }

    @Override
    public void setChannelId(long id) {
        Trace.info(TAG, "setChannelId->" + id);
        synchronized (channelLock) {
            channelId = id;
        }
        synchronized (rendererLock) {
            if ((renderer != null) && (!renderer.isAttachedToSession())) {
                renderer.attachToSession(id);
            }
        }
    }

    @Override
    public void setCaptureOrientation(int orientation) {
        synchronized (stateLock) {
            captureOrientation = orientation;
            Trace.info(TAG, "set capture orientation->" + orientation);
        }
    }

    private void changeCaptureFormat(int width, int height, int fps) {
        // External capturers are not asked to change format; internal ones are switched under
        // capturerLock.
        if (isExternalCapture()) {
            return;
        }
        synchronized (capturerLock) {
            if (capturer == null) {
                Trace.error(TAG, "changeCaptureFormat : Capturer is null!");
                return;
            }
            capturer.changeCaptureFormat(width, height, fps);
        }
    }

    @Override
    public int setCapturer(IVideoCapturer capturer) {
        synchronized (capturerLock) {
            if (isCapturing() || capturer == null) {
                Trace.error(TAG, "video capturer is capturing, please stop preview before set a new one!");
                return -1;
            }
            this.capturer = capturer;
            if (this.capturer instanceof BaseCapturer) {
                ((BaseCapturer) this.capturer).setEventListeners(cameraEventListener, cameraSwitchListener);
            }
            // The texture helper is created once, with whatever eglContext is set at that moment,
            // and handed to the native object on the sender thread; later capturers reuse it.
            if (textureHelper == null) {
                textureHelper = SurfaceTextureHelper.create("VideoCapturer", eglContext);
                runAndWait(() -> {
                    nativeSender.setTextureHelper(textureHelper);
                });
            }
            externalCapture = !BaseCapturer.class.isInstance(capturer);
            if (externalCapture) {
                Monitor.report(Monitor.EXTERNAL_CAPTURER);
            }
            return 0;
        }
    }

    @Override
    public boolean setupRenderer(IVideoRender renderer, boolean mirror, int scaleType) {
        Trace.info(TAG, "setup renderer");
        synchronized (rendererLock) {
            if (renderer != null) {
                // A renderer already attached to a session is accepted only when this sender
                // already holds a renderer and the session matches its channel; then only mirror
                // and scaling are refreshed and the native rebind is skipped.
                if (renderer.isAttachedToSession()) {
                    if (this.renderer == null) {
                        Trace.info(TAG, "setup renderer error: the renderer already attached a user");
                        throw new RuntimeException("the renderer already attached a user");
                    }
                    if (renderer.getAttachedSession() != getChannelId()) {
                        Trace.info(TAG, "setup renderer error: a renderer already exists");
                        throw new RuntimeException("A renderer already exists");
                    }
                    if (!renderer.isExternalRender()) {
                        SurfaceRenderer glTextureView = (SurfaceRenderer) renderer;
                        glTextureView.setMirror(mirror);
                        glTextureView.setScalingType(ImageSizeUtils.toScalingType(scaleType));
                        glTextureView.refreshLayout();
                        Trace.info(TAG, "setup renderer done");
                        return true;
                    } else {
                        Trace.info(TAG, "setup renderer done");
                        return true;
                    }
                }
                // With channel id 0 attachment is left to setChannelId.
                if (getChannelId() != 0 && !renderer.attachToSession(getChannelId())) {
                    Trace.error(TAG, getChannelId(), "try attachToSession id error");
                    return false;
                }
                if (renderer != this.renderer) {
                    // An external renderer replaces the old one only if initialize succeeds; a
                    // SurfaceRenderer releases the old one first and is then initialised with the
                    // shared EGL context and this object for events.
                    if (renderer.isExternalRender()) {
                        if (!renderer.initialize()) {
                            Trace.error(TAG, getChannelId(), "renderer init error");
                            return false;
                        } else {
                            if (this.renderer != null) {
                                this.renderer.release();
                                this.renderer = null;
                            }
                        }
                    } else {
                        if (this.renderer != null) {
                            this.renderer.release();
                            this.renderer = null;
                        }
                        SurfaceRenderer glTextureView = ((SurfaceRenderer) renderer);
                        glTextureView.init(eglContext, this);
                        glTextureView.setMirror(mirror);
                        glTextureView.setScalingType(ImageSizeUtils.toScalingType(scaleType));
                        glTextureView.refreshLayout();
                    }
                    this.renderer = renderer;
                } else {
                    // Same renderer again: an external one returns here, while a SurfaceRenderer
                    // gets mirror and scaling refreshed and its native wrapper is still rebuilt
                    // below.
                    if (renderer.isExternalRender()) {
                        Trace.info(TAG, "setup renderer done");
                        return true;
                    } else {
                        ((SurfaceRenderer) this.renderer).setMirror(mirror);
                        ((SurfaceRenderer) this.renderer).setScalingType(ImageSizeUtils.toScalingType(scaleType));
                        ((SurfaceRenderer) this.renderer).refreshLayout();
                    }
                }
            } else {
                // A null renderer releases the current one; the native handle is cleared below.
                if (this.renderer != null) {
                    this.renderer.release();
                    this.renderer = null;
                }
            }
        }
        // The wrapper swap runs on the sender thread, where processTextureFrame and
        // renderCachedFrame also run, so the handle does not change in the middle of a frame.
        runAndWait(() -> {
            synchronized (rendererLock) {
                if (renderer == null) {
                    nativeSender.setRenderHandle(0L);
                    if (this.renderer != null) {
                        this.renderer.release();
                        this.renderer = null;
                    }
                    if (nativeRenderer != null) {
                        nativeRenderer.dispose();
                        nativeRenderer = null;
                    }
                }
                // The previous wrapper is disposed before a new one wraps the current renderer.
                if (this.renderer != null) {
                    if (nativeRenderer != null) {
                        nativeRenderer.dispose();
                    }
                    this.nativeRenderer = new NativeVideoRenderer(this.renderer);
                    nativeSender.setRenderHandle(this.nativeRenderer.handle);
                }
                Trace.info(TAG, getChannelId(), "setup renderer on sender thread done");
            }
        });
        return true;
    }

    @Override
    public boolean setSharedEglContext(EglBase.Context context) {
        Trace.info(TAG, "set shared egl context " + context);
        synchronized (eglLock) {
            eglContext = context;
            return true;
        }
    }

    /**
     * After a failed registration, an H265 choice triggers a retry with extended encoders turned
     * off globally.
     */
    private boolean isEncoderUnsupported() {
        synchronized (stateLock) {
            return encoderType == CodecType.H265;
        }
    }

    @Override
    public void setCodec(int encoderType, boolean highProfile, boolean recv) {
        synchronized (stateLock) {
            if (codecFormat != encoderType) {
                codecFormat = encoderType;
                this.highProfile = highProfile;
                skipFrame = recv;
                codecDirty = true;
            }
            Trace.info(TAG, "set codec -> format:" + encoderType + ", highProfile:" + highProfile + ", skipFrame:" + recv);
        }
    }

    /**
     * The encoder runs at the lower of the capturer's reported rate and the controller target: a
     * 24 fps camera with a 30 fps target gives 24. Before the first frame sourceFps is 0, so this
     * returns 0.
     */
    private int getTargetFps() {
        int controlFps = frameController.getTargetFps();
        synchronized (fpsLock) {
            return Math.min(sourceFps, controlFps);
        }
    }

    /**
     * Registers the encoder for the current frame size times scale, floored to 4. When
     * isQosChanged is false, scale is reset to 1 and bitrate is taken from DefaultVideoConfig for
     * that size and fps; when true both are kept. It clears bitrateDirty, fpsChanged and
     * scaleChanged because registration carries all three, but leaves codecDirty to the caller.
     * Returns the native result, which callers treat as success when 0.
     */
    private int registerCodec(boolean isQosChanged, boolean sharedContext) {
        threadChecker.check();
        Trace.info(TAG, "register codec, from qos: " + isQosChanged);
        int targetFps = getTargetFps();
        // Texture frames pass true so the encoder shares the capture EGL context; byte-buffer
        // frames pass false.
        if (sharedContext) {
            nativeSender.setSharedContext(eglContext);
        } else {
            nativeSender.setSharedContext(null);
        }

        int result;
        synchronized (stateLock) {
            int actualFrameWidth = frameWidth;
            int actualFrameHeight = frameHeight;
            float outScale = scale;
            Trace.debug(TAG, "register codec, scale " + outScale);
            // The size uses the scale in force before the reset below: a 1280x720 frame at scale
            // 0.5 registers 640x360 and then scale becomes 1.
            int actualWidth = alignTo4(actualFrameWidth * outScale);
            int actualHeight = alignTo4(actualFrameHeight * outScale);

            if (!isQosChanged) {
                scale = 1F;
                // update default video profile
                DefaultVideoConfig.getInstance().update(actualWidth, actualHeight, targetFps);
                bitrate = DefaultVideoConfig.getInstance().getBitrate();
                Trace.info(TAG, "default video config:" + actualWidth + "x" + actualHeight + "@" + targetFps + "@" + bitrate / 1000 + "kbps");
            }
            encoderType = CodecUtils.selectEncoder(context, codecFormat, actualWidth, actualHeight, EngineConfig.extendedEncoderEnabled);
            int h264Profile = CodecUtils.getEncoderProfile();
            String extra = "";
            // H264 with protocol version 1 or higher gets an extra configuration string; its
            // skipFrame is on only when setCodec asked for it and the size level is at least 4.
            if (protocolVersion >= 1 && encoderType == CodecType.H264) {
                CodecExtraConfig config = new CodecExtraConfig();
                config.mode = 1;
                config.frameRate = targetFps;
                config.flag = 1;
                config.skipFrame = skipFrame && CodecUtils.getSizeLevel(actualWidth, actualHeight) >= 4;
                extra = config.toConfigString();
            }
            Trace.info(TAG, "register codec:" + CodecType.getName(encoderType) +
                    "@" + actualWidth + "x" + actualHeight + "@" + targetFps + "@" + bitrate / 1000 + "kbps@" + h264Profile);
            result = nativeSender.registerCodec(encoderType, actualWidth, actualHeight, targetFps, bitrate, 5242880, h264Profile, highProfile, extra);
            bitrateDirty = false;
            fpsChanged = false;
            scaleChanged = false;
        }
        VideoListener listener = videoListener;
        if (listener != null) {
            listener.onCodecChanged(encoderType);
        }
        return result;
    }

    /**
     * Retry chain on failure: if a hardware encoder was chosen, hardware encoding is disabled
     * process-wide and registration repeated; if it still fails and H265 was chosen, extended
     * encoders are disabled globally and it tries once more. These switches persist for later
     * registrations.
     */
    private void registerCodecSafely(boolean isQosChanged, boolean sharedContext) {
        Trace.info(TAG, "register codec safe");
        int result = registerCodec(isQosChanged, sharedContext);
        if (result != 0) {
            if (isHardwareCodec()) {
                Trace.error(TAG, "register codec failed, fallback to sw!");
                CodecUtils.setHardwareEncodeSupported(false);
                CodecUtils.setHardwareEncodeEnabled(false);
                result = registerCodec(isQosChanged, sharedContext);
                if (result != 0) {
                    Trace.error(TAG, "register codec failed again!");
                }
            }
            if (result != 0 && isEncoderUnsupported()) {
                EngineConfig.extendedEncoderEnabled = false;
                result = registerCodec(isQosChanged, sharedContext);
                if (result != 0) {
                    Trace.error(TAG, "register codec failed again!");
                }
            }
        }
    }

    /**
     * Sender-thread path for OES texture frames, with no crop, scale or filter step: mirroring is
     * folded into the texture matrix, the codec is registered or updated as for byte frames, and
     * one native call encodes and renders. A nonzero result, including a frame dropped by the fps
     * controller, returns the texture to the helper here.
     */
    private void encodeTextureFrame(int width, int height, int textureID,
                                    float[] transformMatrix, int rotate, int frameRate, long captureTime, boolean mirror) {
        threadChecker.check();
        // make capture time relative to the engine time base
        captureTime = captureTime - EngineConfig.captureTimeBase;
        // Counted before the drop decision, so dropped frames are included in the controller's
        // input.
        frameController.countFrame();
        int result;
        // result -1 marks the drop so the texture is returned at the end.
        if (frameController.shouldDrop()) {
            synchronized (fpsWindowLock) {
                dropByFpsCount++;
                result = -1;
            }
        } else {
            // Pending bitrate and fps updates from updateEncoderProfile are applied before the
            // frame is processed.
            synchronized (stateLock) {
                if (fpsChanged) {
                    applyTargetFps();
                    fpsChanged = false;
                }
                if (bitrateDirty) {
                    setNativeBitrate(bitrate);
                    bitrateDirty = false;
                }
            }
            float[] matrix = transformMatrix;
            // Composes the capture transform with a horizontal flip.
            if (mirror) {
                matrix = RenderCommon.multiplyMatrices(matrix, RenderCommon.horizontalFlipMatrix());
            }

            int frameRateChanged = 0;
            synchronized (fpsLock) {
                // Capture size and rotation are recorded but, unlike in the byte-buffer path,
                // trigger nothing here; only an fps change does.
                if (captureWidth != width || captureHeight != height || captureRotation != rotate) {
                    captureWidth = width;
                    captureHeight = height;
                    captureRotation = rotate;
                }
                if (sourceFps != frameRate) {
                    sourceFps = frameRate;
                    frameRateChanged = 1;
                }
            }

            // The first texture frame reaches the listener once, before any encoding decision.
            if (!firstFrameReported) {
                if (videoListener != null) {
                    videoListener.onFirstFrameAvailable(channelId);
                }
                firstFrameReported = true;
                Trace.info(TAG, channelId, "onFirstFrameAvailable.");
            }
            int frameWidth = width;
            int frameHeight = height;
            // A quarter turn swaps the dimensions the encoder sees: 1280x720 at 90 or 270 becomes
            // 720x1280.
            int frameRotate = rotate % 360;
            if (frameRotate == 90 || frameRotate == 270) {
                frameWidth = height;
                frameHeight = width;
            }
            boolean codecExtraChanged = false;
            boolean qosChanged = false;
            synchronized (stateLock) {
                if (this.frameWidth != frameWidth || this.frameHeight != frameHeight) {
                    codecDirty = true;
                    this.frameWidth = frameWidth;
                    this.frameHeight = frameHeight;
                }
                codecExtraChanged = codecDirty;
                if (scaleChanged) {
                    scaleChanged = false;
                    qosChanged = true;
                }
            }
            // Both flags are sampled once so the codec decision and the native call agree for this
            // frame.
            boolean sendEnabled = isEncodingActive();
            boolean renderEnabled = isRenderingEnabled();
            if (sendEnabled) {
                // Same retry chain as registerCodecSafely, but with a shared EGL context.
                if (codecExtraChanged) {
                    int registerResult = registerCodec(false, true);
                    if (registerResult != 0) {
                        if (isHardwareCodec()) {
                            Trace.error(TAG, "register codec failed, fallback to sw!");
                            CodecUtils.setHardwareEncodeSupported(false);
                            CodecUtils.setHardwareEncodeEnabled(false);
                            registerResult = registerCodec(false, true);
                            if (registerResult != 0) {
                                Trace.error(TAG, "register codec failed again!");
                            }
                        }
                        if (registerResult != 0 && isEncoderUnsupported()) {
                            EngineConfig.extendedEncoderEnabled = false;
                            if (registerCodec(false, true) != 0) {
                                Trace.error(TAG, "register codec failed again!");
                            }
                        }
                    }
                    synchronized (stateLock) {
                        codecDirty = false;
                    }
                } else if (qosChanged) {
                    if (registerCodec(true, true) != 0 && isHardwareCodec()) {
                        Trace.error(TAG, "register codec by qos failed, fallback to sw!");
                        CodecUtils.setHardwareEncodeSupported(false);
                        CodecUtils.setHardwareEncodeEnabled(false);
                        if (registerCodec(true, true) != 0) {
                            Trace.error(TAG, "register codec by qos failed again!");
                        }
                    }
                } else if (frameRateChanged == 1) {
                    // Only the source fps changed, so the encoder rate is updated without
                    // re-registering.
                    applyTargetFps();
                }
            }
            int angle = 0;
            if (renderEnabled) {
                // Preview angle undoes display rotation plus device orientation: display 90 and
                // device 0 give 270, while 0 and 0 give 360, which the second modulo turns into 0.
                angle = 360 - (ImageSizeUtils.getDisplayRotation(context) + getDeviceOrientation()) % 360;
                angle = angle % 360;
            }
            result = nativeSender.processTextureFrame(width, height, textureID, matrix, rotate, captureTime, sendEnabled, renderEnabled, angle);
        }
        // Zero means the native side accepted the frame, and the texture is not returned here.
        if (result != 0) {
            this.textureHelper.returnTextureFrame();
        }
    }

    /**
     * Sender-thread path for pooled byte frames: preprocess (crop, scale, rotate, mirror) into a
     * native cache, optionally let the listener filter the pixels, then encode and render from the
     * cache. The pooled buffer belongs to this call and is released on every exit, including drops
     * by the fps controller, failed preprocessing and failed caching.
     */
    private void encodeByteBufferFrame(int bufferIndex, int frameSize, int width, int height, int format,
                                       int frameRate, int rotate, boolean mirror, long captureTime) {
        threadChecker.check();
        // make capture time relative to the engine time base
        captureTime = captureTime - EngineConfig.captureTimeBase;
        byte[] buffer = frameBuffers[bufferIndex];
        frameController.countFrame();
        if (frameController.shouldDrop()) {
            synchronized (fpsWindowLock) {
                dropByFpsCount++;
            }
        } else {
            synchronized (stateLock) {
                if (fpsChanged) {
                    applyTargetFps();
                    fpsChanged = false;
                }
                if (bitrateDirty) {
                    setNativeBitrate(bitrate);
                    bitrateDirty = false;
                }
            }

            // Orientation and enable flags are sampled once so all later decisions for this frame
            // use the same values.
            int deviceOrientation = getDeviceOrientation();
            int captureOrientation = getCaptureOrientation();
            boolean sendEnabled = isEncodingActive();
            boolean renderEnabled = isRenderingEnabled();
            boolean qosChanged = false;

            boolean captureFormatChanged = false;
            synchronized (fpsLock) {
                // A new capture size or rotation forces the crop and scaled sizes to be recomputed
                // below.
                if (captureWidth != width || captureHeight != height || captureRotation != rotate) {
                    captureWidth = width;
                    captureHeight = height;
                    captureRotation = rotate;
                    captureFormatChanged = true;
                }
                // A new source rate only leads to applyTargetFps, and only when no codec
                // registration happens for this frame.
                if (sourceFps != frameRate) {
                    sourceFps = frameRate;
                    qosChanged = true;
                }
            }

            int rotation;
            synchronized (stateLock) {
                // A crop change from setFixedCropRatio or setVideoProfile is consumed here.
                if (cropChanged) {
                    cropChanged = false;
                    captureFormatChanged = true;
                }
                // Mirrored frames subtract the device orientation instead of adding it: capture
                // rotation 270 with device 90 gives 180 when mirrored and 0 otherwise.
                if (mirror) {
                    rotation = rotate + 360 - deviceOrientation;
                } else {
                    rotation = deviceOrientation + rotate;
                }
            }
            rotation = rotation % 360;
            int mirrorNative = 0;
            int mirrorX = 0;
            int mirrorY = 0;
            // Mirror flags apply only to frames the capturer marks as mirrored. The native mirror
            // is used only when both axes are on; when exactly one is on, mirrorChanged is set and
            // later selects the cacheEnd and uploadEnd flags for the side whose axis is on.
            if (mirror && isMirrorX()) {
                mirrorX = 1;
            }
            if (mirror && isMirrorY()) {
                mirrorY = 1;
            }
            if (mirrorX != 0 && mirrorY != 0) {
                mirrorNative = 1;
            }
            boolean mirrorChanged = mirrorX != mirrorY;
            boolean frameFilter = isFrameFilterEnabled();
            int frameFilterFormat = getFrameFilterFormat();
            // Cached crop and scaled sizes are reused unless the capture format or crop changed.
            int cw = cropWidth;
            int ch = cropHeight;
            int sw = scaledWidth;
            int sh = scaledHeight;
            // Crop to the ratio, then scale so the shorter side matches the shorter profile side,
            // floored to 4. If a 1280x720 capture crops to 1280x720 and the profile is 640x480,
            // the factor is 480/720 and the result is 852x480.
            if (captureFormatChanged) {
                int minSize;
                synchronized (profileLock) {
                    minSize = Math.min(profileWidth, profileHeight);
                }
                Size size = ImageSizeUtils.getCropSize(width, height, cropRatio);
                cw = size.getWidth();
                ch = size.getHeight();
                float minCaptureSize = (float) minSize / Math.min(cw, ch);
                sw = alignTo4(cw * minCaptureSize);
                sh = alignTo4(ch * minCaptureSize);
                Trace.info(TAG, "video crop (" + width + "x" + height + "->" + cw + "x" + ch + "), scale \uff08" + sw + "x" + sh + ")");
                cropWidth = cw;
                cropHeight = ch;
                scaledWidth = sw;
                scaledHeight = sh;
            }

            // For quarter-turn rotations an extra 270 (or 90 with native mirror) is folded into
            // the preprocessing rotation: rotation 90 without mirror reaches native as (90 + 270)
            // % 360 = 0.
            int formatRotate = 0;
            if (rotation == 90 || rotation == 270) {
                formatRotate = mirrorNative != 0 ? 90 : 270;
            }
            // Filter buffers are sized for a square of the longer side so either orientation fits:
            // 852x480 sizes them for 852x852 in the filter format. They only grow, and only while
            // filtering is on.
            int border = Math.max(sw, sh);
            int frameBufferSize = ImageSizeUtils.getBufferSize(frameFilterFormat, border, border);
            if (frameFilter && (frameData == null || frameBufferSize > frameData.length)) {
                frameData = new byte[frameBufferSize];
                frameDataMirror = new byte[frameBufferSize];
            }
            // A nonzero status skips the rest of the frame; the buffer is still released at the
            // end.
            int videoEffectStatus = nativeSender.preprocessFrame(
                    buffer, frameSize, format, width, height, (rotation + formatRotate) % 360, mirrorNative != 0,
                    cw, ch, sw, sh, (frameFilter ? frameData : null), frameFilterFormat);
            if (videoEffectStatus == 0) {
                // first frame
                if (!firstFrameReported) {
                    VideoListener listener = videoListener;
                    if (listener != null) {
                        listener.onFirstFrameAvailable(channelId);
                    }
                    firstFrameReported = true;
                    Trace.info(TAG, channelId, "onFirstFrameAvailable.");
                }
                // Turns the extra rotation into the rotation the cached frame still needs: 270
                // becomes 90 without native mirror, while 90 stays 90 with it and 0 stays 0.
                if (mirrorNative == 0) {
                    formatRotate = (360 - formatRotate) % 360;
                }
                int outFrameFilterFormat = frameFilter ? frameFilterFormat : 1;
                boolean singleInput;
                boolean dualInput;
                // With filtering on and a listener set, the listener receives the preprocessed
                // pixels in frameData and may rewrite size, rotation, format and dualInput; a
                // false return from onFrameFilter or a failed cacheFrame drops the frame after
                // releasing the buffer.
                if (frameFilter) {
                    VideoListener listener = videoListener;
                    if (listener != null) {
                        reusableFrame.data = frameData;
                        reusableFrame.dataMirror = frameDataMirror;
                        reusableFrame.dualInput = false;
                        reusableFrame.width = sw;
                        reusableFrame.height = sh;
                        reusableFrame.dataLen = frameBufferSize;
                        reusableFrame.rotation = formatRotate;
                        reusableFrame.format = outFrameFilterFormat;
                        boolean isEncodeSucceed = listener.onFrameFilter(reusableFrame, mirrorChanged);
                        if (!filterFrameReported) {
                            filterFrameReported = true;
                            Trace.info(TAG, channelId, "report first frame filter[maybeDualInput: " +
                                    mirrorChanged + ", dualInput:" + reusableFrame.dualInput + "]");
                        }
                        if (isEncodeSucceed) {
                            int bufferLen = reusableFrame.dataLen;
                            sw = reusableFrame.width;
                            sh = reusableFrame.height;
                            formatRotate = reusableFrame.rotation;
                            dualInput = reusableFrame.dualInput;
                            singleInput = !dualInput;
                            int filteredFormat = reusableFrame.format;
                            // The mirror array is passed only when the listener filled both
                            // inputs.
                            isEncodeSucceed = nativeSender.cacheFrame(frameData, (singleInput ? null : frameDataMirror), filteredFormat, bufferLen, sw, sh, false, formatRotate) == 0;
                        } else {
                            singleInput = mirrorChanged;
                            dualInput = false;
                        }
                        if (!isEncodeSucceed) {
                            releaseFrameBuffer(bufferIndex);
                            return;
                        }
                    } else {
                        singleInput = mirrorChanged;
                        dualInput = false;
                    }
                } else {
                    // Without filtering, the cache call carries no Java pixel data, only the
                    // rotation; a failure drops the frame.
                    if (nativeSender.cacheFrame(null, null, 0, 0, 0, 0, true, formatRotate) != 0) {
                        releaseFrameBuffer(bufferIndex);
                        Trace.warn(TAG, "cache video frame error!!");
                        return;
                    }
                    singleInput = mirrorChanged;
                    dualInput = false;
                }

                // totalOrientation rotates the encoded frame, orientedRenderRotate is its inverse,
                // and orientedSendRotate decides the encoder's dimensions: with capture
                // orientation 0, device 90 and formatRotate 90 it is 180, so sw and sh are
                // swapped.
                int totalOrientation = (captureOrientation + deviceOrientation) % 360;
                int orientedRenderRotate = (360 - totalOrientation) % 360;
                int orientedSendRotate = (formatRotate + totalOrientation) % 360;
                if (orientedSendRotate != 90 && orientedSendRotate != 270) {
                    int tmp = sw;
                    sw = sh;
                    sh = tmp;
                }
                boolean codecExtraChanged = false;
                boolean qosScaleChanged = false;
                synchronized (stateLock) {
                    // frameWidth and frameHeight take sh and sw after the optional swap: from
                    // 852x480 with the swap applied they become 852 and 480, and with
                    // orientedSendRotate 90 they become 480 and 852. Any change marks the codec
                    // dirty.
                    if (frameWidth != sh || frameHeight != sw) {
                        codecDirty = true;
                        frameWidth = sh;
                        frameHeight = sw;
                    }
                    codecExtraChanged = codecDirty;
                    if (scaleChanged) {
                        scaleChanged = false;
                        qosScaleChanged = true;
                    }
                }
                if (sendEnabled) {
                    if (codecExtraChanged) {
                        // Byte frames register without a shared EGL context, through the full
                        // retry chain; codecDirty is cleared afterwards.
                        registerCodecSafely(false, false);
                        synchronized (stateLock) {
                            codecDirty = false;
                        }
                    } else if (qosScaleChanged) {
                        registerCodecSafely(true, false);
                    } else if (qosChanged) {
                        applyTargetFps();
                    }
                    // the first frames are not encoded
                    if (skipFramesLeft <= 0) {
                        qosFrameCount++;
                        // Forced mode passes every N-th counted frame regardless of request flags.
                        // Otherwise a layer-0 request skips this one frame and is consumed, a
                        // layer-1 request skips frames while it stays set, and any other frame is
                        // encoded and counted in sentFrameCount.
                        if (forcedKeyFrameLayer != -1 && qosFrameCount % forcedKeyFrameLayer == 0
                                || forcedKeyFrameLayer == -1) {
                            if (keyFrameRequestedLayer0.get() && forcedKeyFrameLayer == -1) {
                                keyFrameRequestedLayer0.set(false);
                            } else if (!keyFrameRequestedLayer1.get() || forcedKeyFrameLayer != -1) {
                                // The end flags are set only for a one-axis mirror on Y: cacheEnd
                                // when a single input was cached, uploadEnd when the filter
                                // supplied both.
                                boolean cacheEnd = mirrorY != 0 && mirrorChanged && singleInput;
                                boolean uploadEnd = mirrorY != 0 && mirrorChanged && dualInput;
                                sentFrameCount++;
                                nativeSender.encodeCachedFrame(uploadEnd, captureTime, totalOrientation, orientedRenderRotate, cacheEnd);
                            }
                        }
                    } else {
                        skipFramesLeft--;
                    }
                }
                if (renderEnabled) {
                    // Preview angle as in the texture path; the render side uses the X-axis mirror
                    // flag the way encoding uses Y.
                    int angle = (360 - ((ImageSizeUtils.getDisplayRotation(context) + deviceOrientation)) % 360);
                    angle = angle % 360;
                    boolean cacheEnd = mirrorX != 0 && mirrorChanged && singleInput;
                    boolean uploadEnd = mirrorX != 0 && mirrorChanged && dualInput;
                    nativeSender.renderCachedFrame(uploadEnd, angle, cacheEnd);
                }
            }
        }
        // release frame buffer
        releaseFrameBuffer(bufferIndex);
    }

    /**
     * Stamps and packs the current encodedFrame and hands it to the sink. frameCounter advances on
     * each key frame and wraps from 127 to 0, so values stay in 0..126, and every frame carries
     * the current count as keyFrameIndex.
     */
    private void sendEncodedFrame() {
        threadChecker.check();
        if (encodedFrame.frameType == 1) {
            frameCounter++;
            if (frameCounter == 127) {
                frameCounter = 0;
            }
        }
        encodedFrame.keyFrameIndex = frameCounter;
        encodedFrame.reserved = 0;
        encodedFrame.keyFrame = false;
        if (encodedFrame.frameType == 1) {
            encodedFrame.keyFrame = true;
        }

        // Grow-only: a 5000-byte frame needs 5024 bytes, and smaller frames reuse the array.
        if (encodedData == null || encodedData.length < encodedFrame.dataLen + HEADER_LENGTH) {
            encodedData = new byte[encodedFrame.dataLen + HEADER_LENGTH];
        }
        int encodedBytesLength = frameBufferPool.pack(encodedFrame, encodedData, protocolVersion);
        EncodedVideoSink sink = encodedCallback;
        if (sink != null) {
            // The last argument is 2 for key frames and 0 otherwise; sentCount counts only frames
            // actually handed to a sink.
            sink.sendVideoData(encodedData, encodedBytesLength, encodedFrame.keyFrame ? 2 : 0);
            sentCount++;
        }
    }

    /**
     * Out-of-range indices, such as the -1 from a failed acquire, are ignored.
     */
    private void releaseFrameBuffer(int bufferIndex) {
        synchronized (bufferLock) {
            if (bufferIndex >= 0 && bufferIndex < BUFFER_COUNT)
                bufferFree[bufferIndex] = true;
        }
    }

    /**
     * Clears the arrays but not the bufferFree flags; a later acquire reallocates a null array on
     * first use.
     */
    private void releaseFrameBuffers() {
        synchronized (bufferLock) {
            for (int i = 0; i < BUFFER_COUNT; i++) {
                frameBuffers[i] = null;
            }
        }
    }

    private int getDeviceOrientation() {
        synchronized (orientationLock) {
            return deviceOrientation;
        }
    }

    private int getCaptureOrientation() {
        synchronized (stateLock) {
            return captureOrientation;
        }
    }

    /**
     * Returns the lowest free index and marks it busy, or -1. With two buffers at most two frames
     * sit between capture and encode; a third is dropped and counted in dropByBufferCount.
     */
    private int acquireFrameBuffer() {
        synchronized (bufferLock) {
            int index = -1;
            for (int i = 0; i < BUFFER_COUNT; i++) {
                if (bufferFree[i]) {
                    bufferFree[i] = false;
                    index = i;
                    break;
                }
            }
            return index;
        }
    }

    private long getChannelId() {
        synchronized (channelLock) {
            return channelId;
        }
    }

    private void resetFpsLevel() {
        synchronized (fpsWindowLock) {
            fpsAdjustLevel = 1;
        }
    }

    /**
     * Called from the byte-frame capture callbacks after each queued frame. Once the window
     * (fpsAdjustLevel times 20 s) has elapsed it logs camera, controller and requested rates, then
     * resets the counters and starts a new window. The level rises on every second close, so
     * windows run 20, 20, 40, 40, 60 s and so on.
     */
    private void checkFpsWindow() {
        synchronized (fpsWindowLock) {
            long windowInterval = SystemClock.elapsedRealtime() - fpsWindowStart;
            if (windowInterval < fpsAdjustLevel * WINDOW_INTERVAL_MS) {
                return;
            }

            int pFps = 0;
            // profileLock is taken while fpsWindowLock is held.
            synchronized (profileLock) {
                pFps = requestFps;
            }
            // Rounded camera rate: 590 frames over 20000 ms gives (590000 + 10000) / 20000 = 30.
            int cFps = (int) ((cameraFrameCount * 1000 + windowInterval / 2) / windowInterval);
            int cIn = frameController.getInputFps();
            int cOut = frameController.getOutputFps();
            Trace.info(TAG, "Camera input:" + cameraFrameCount + ", dropByBuffer:" + dropByBufferCount
                    + ", dropByFPS:" + dropByFpsCount);
            Trace.info(TAG, "Camera Fps:" + cFps + ", Controller In:" + cIn + ", Controller Out:" + cOut);
            Trace.info(TAG, "Request Fps:" + pFps + ", Target Fps:" + getTargetFps());

            fpsAdjustCount++;
            if (fpsAdjustCount % 2 == 0) {
                fpsAdjustLevel++;
            }

            cameraFrameCount = 0;
            dropByFpsCount = 0;
            dropByBufferCount = 0;
            fpsWindowStart = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Requested capture profile, guarded by profileLock and set by start and setVideoProfile; its
     * shorter side drives the scaled size in the byte-buffer path.
     */
    public int profileWidth;
    public int profileHeight;
    public int requestFps;
    public final Object profileLock = new Object();
    /**
     * cameraLock guards cameraName, set when a camera starts opening.
     */
    public final Object cameraLock = new Object();
    public String cameraName;

    /**
     * Guards the codec and crop state below: format, encoder type, bitrate, scale, dirty flags,
     * crop ratio, protocol version, frame size, and also captureOrientation.
     */
    public final Object stateLock = new Object();

    public int cropRatio = 0;
    /**
     * Starts true so the first byte frame computes crop and scaled sizes.
     */
    public boolean cropChanged = true;

    /**
     * Passed to the packer for each frame; 1 or higher enables the H264 extra config in
     * registerCodec.
     */
    public int protocolVersion = 2;
    /**
     * Starts true so the first frame that encodes registers a codec; cleared only by the frame
     * paths after registering.
     */
    public boolean codecDirty = true;
    /**
     * -1 until setCodec stores a format; passed to CodecUtils.selectEncoder.
     */
    public int codecFormat = -1;
    public boolean highProfile = false;
    /**
     * Encoder chosen by the last registration; compared by resetCodecIfNeeded and tested by
     * isHardwareCodec.
     */
    public int encoderType = 1;
    public boolean skipFrame = false;
    /**
     * 0 until registerCodec takes the default for the frame size or updateEncoderProfile sets one.
     */
    public int bitrate = 0;
    /**
     * QoS scale in (0, 1]; reset to 1 by any registration that is not QoS-driven.
     */
    public float scale = 1.0F;
    public boolean bitrateDirty;
    public boolean scaleChanged;
    public boolean fpsChanged;
    /**
     * Key frame counter for keyFrameIndex, used on the sender thread.
     */
    public byte frameCounter = 0;
    /**
     * sentCount counts packets given to the sink; qosFrameCount counts frames past skipFramesLeft;
     * sentFrameCount those handed to encodeCachedFrame.
     */
    public long sentCount = 0L;
    public long qosFrameCount = 0L;
    public long sentFrameCount = 0L;
    // last captured frame size
    public int outWidth;
    public int outHeight;
    public int outRotation;

    /**
     * Two-slot capture pool guarded by bufferLock: a slot is marked busy by acquireFrameBuffer in
     * the capture callbacks and freed after the sender thread processes the frame, or at once when
     * posting fails.
     */
    public byte[][] frameBuffers = new byte[BUFFER_COUNT][];
    public boolean[] bufferFree = new boolean[BUFFER_COUNT];
    /**
     * Filter work buffers, sized in encodeByteBufferFrame and nulled by dispose.
     */
    public byte[] frameData;
    public byte[] frameDataMirror;
    /**
     * Grow-only copy of the native encoder's output buffer.
     */
    public byte[] bufferCopy;
    /**
     * Cached crop and scaled sizes, recomputed only when the capture size, rotation or crop
     * changes.
     */
    public int cropWidth;
    public int cropHeight;
    public int scaledWidth;
    public int scaledHeight;
    public final Object bufferLock = new Object();

    /**
     * Wrapper whose handle the native object renders into; replaced and disposed under
     * rendererLock on the sender thread.
     */
    public NativeVideoRenderer nativeRenderer = null;
    public IVideoRender renderer = null;
    public final Object rendererLock = new Object();
    /**
     * Guards handler for the run helpers and dispose.
     */
    public final Object threadLock = new Object();
    /**
     * Created once by setCapturer and disposed in dispose; texture frames not accepted are
     * returned to it.
     */
    public SurfaceTextureHelper textureHelper;

    /**
     * Written under channelLock; the first-frame callbacks in the frame paths read the field
     * directly.
     */
    public long channelId;
    /**
     * True until a BaseCapturer is set; external capturers skip changeCaptureFormat.
     */
    public boolean externalCapture = true;

    /**
     * Guards the last capture size, rotation and source fps below.
     */
    public final Object fpsLock = new Object();
    // capture frame size
    public int captureWidth;
    public int captureHeight;
    public int captureRotation;
    /**
     * Rate reported with the last frame; caps getTargetFps and leads to applyTargetFps when it
     * changes.
     */
    public int sourceFps;

    // encode frame size
    public int frameWidth;
    public int frameHeight;

    /**
     * Volatile because they are set from any thread and read by the sender thread; the defaults
     * mirror on X only.
     */
    public volatile boolean mirrorX = true;
    public volatile boolean mirrorY = false;

    /**
     * Counts each frame and answers shouldDrop for the encode paths; its target is set by start,
     * setVideoProfile and updateEncoderProfile, and its rates feed getEncodeFormat and the window
     * log.
     */
    public FpsController frameController;

    /**
     * Local YUV dump file, used only while EngineConfig.dumpLocalYuv is on; reopened when the
     * rotated frame size changes.
     */
    public Y4mFileWriter yuvDumper = null;
    public int dumpWidth;
    public int dumpHeight;
    /**
     * Capturer callbacks: they validate and copy frames, then post the work to the sender thread.
     */
    public IVideoCapturer.VideoCapturerObserver capturerObserver = new IVideoCapturer.VideoCapturerObserver() {

        @Override
        public void onCapturerStarted(boolean success) {
            // A false success leaves capturing false, so start can be tried again.
            capturing.set(success);
            Trace.info(TAG, "onCapturerStarted -> " + success);
            if (videoListener != null) {
                videoListener.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            capturing.set(false);
            Trace.info(TAG, "onCapturerStopped");
            if (videoListener != null) {
                videoListener.onCapturerStopped();
            }
        }

        @Override
        public int onByteBufferFrameCaptured(ByteBuffer buffer, int length, int width, int height,
                                             int rotation, int frameRate, int format, long captureTimestamp, boolean mirror) {
            if (buffer == null || buffer.remaining() < length) {
                Trace.error(TAG, "Illegal data length!");
                return -1;
            }

            // Rejects more than 2073600 pixels and any length that differs from what the format
            // needs for width x height.
            if (!(width * height <= 2073600) || !(ImageSizeUtils.getBufferSize(format, width, height) == length)) {
                Trace.error(TAG, "Illegal width or height!");
                return -2;
            }

            if (rotation % 90 != 0) {
                Trace.error(TAG, "Illegal rotation value, must be times of 90!");
                return -3;
            }

            if (frameRate <= 0) {
                Trace.error(TAG, "Illegal frameRate, must greater than 0!");
                return -4;
            }

            // Only formats 13 and 1 are accepted, the same two the frame filter allows.
            if (format != 13 && format != 1) {
                Trace.error(TAG, "Unknown image format!");
                return -5;
            }

            synchronized (fpsWindowLock) {
                cameraFrameCount++;
            }

            // Updated before buffer acquisition, so frames later dropped for lack of a buffer
            // still update getCaptureFormat.
            outWidth = width;
            outHeight = height;

            // Copies all remaining bytes, which may exceed length, and advances the buffer's
            // position.
            int remaining = buffer.remaining();
            int bufferIndex = acquireFrameBuffer();
            if (bufferIndex == -1) {
                synchronized (fpsWindowLock) {
                    dropByBufferCount++;
                }
                return -10;
            }
            byte[] data = frameBuffers[bufferIndex];
            if (data == null || data.length < remaining) {
                data = new byte[remaining];
                frameBuffers[bufferIndex] = data;
            }
            buffer.get(data, 0, remaining);
            // The dump reads the pooled copy before the frame is handed to the sender thread.
            if (EngineConfig.dumpLocalYuv) {
                dumpYuvFrame(data, remaining, width, height, frameRate, rotation, format);
            }
            // The posted task takes over the slot and releases it; rotation is reduced modulo 360,
            // so 450 becomes 90.
            if (!runOnSenderThread(() -> encodeByteBufferFrame(bufferIndex, length, width, height, format, frameRate, rotation % 360, mirror, captureTimestamp))) {
                // 发送线程抛弃该帧
                releaseFrameBuffer(bufferIndex);
                return -10;
            }
            // Statistics are checked only for frames that were queued.
            checkFpsWindow();
            return 0;
        }

        @Override
        public int onByteBufferFrameCaptured(byte[] data, int length, int width, int height,
                                             int rotation, int frameRate, int format, long captureTimestamp, boolean mirror) {
            if (data == null || length <= 0 || data.length < length) {
                Trace.error(TAG, "Illegal data length!");
                return -1;
            }

            if (!(width * height <= 2073600) || !(ImageSizeUtils.getBufferSize(format, width, height) == length)) {
                Trace.error(TAG, "Illegal width or height!");
                return -2;
            }

            if (rotation % 90 != 0) {
                Trace.error(TAG, "Illegal rotation value, must be times of 90!");
                return -3;
            }

            if (frameRate <= 0) {
                Trace.error(TAG, "Illegal frameRate, must greater than 0!");
                return -4;
            }

            if (format != 13 && format != 1) {
                Trace.error(TAG, "Unknown image format!");
                return -5;
            }

            synchronized (fpsWindowLock) {
                cameraFrameCount++;
            }

            outWidth = width;
            outHeight = height;

            int bufferIndex = acquireFrameBuffer();
            if (bufferIndex == -1) {
                synchronized (fpsWindowLock) {
                    dropByBufferCount++;
                }
                return -10;
            }

            byte[] buffer = frameBuffers[bufferIndex];
            if (buffer == null || buffer.length < data.length) {
                buffer = new byte[data.length];
                frameBuffers[bufferIndex] = buffer;
            }
            System.arraycopy(data, 0, buffer, 0, length);
            if (EngineConfig.dumpLocalYuv) {
                dumpYuvFrame(data, length, width, height, frameRate, rotation, format);
            }
            if (!runOnSenderThread(() -> encodeByteBufferFrame(bufferIndex, length, width, height, format, frameRate, rotation % 360, mirror, captureTimestamp))) {
                // 发送线程抛弃该帧
                releaseFrameBuffer(bufferIndex);
                return -10;
            }
            checkFpsWindow();
            return 0;
        }

        @Override
        public int onTextureFrameCaptured(int width, int height, int oesTextureId, float[] transformMatrix,
                                          int rotation, int frameRate, long captureTimestamp, boolean mirror) {
            if (!runOnSenderThread(() -> encodeTextureFrame(width, height, oesTextureId, transformMatrix, rotation % 360, frameRate, captureTimestamp, mirror))) {
                textureHelper.returnTextureFrame();
            }
            return 0;
        }
    };

    /**
     * Forwards camera events with codes 1 to 5 and this sender's channel id; setCapturer attaches
     * it only to BaseCapturer instances.
     */
    public BaseCapturer.CapturerEventListener cameraEventListener = new BaseCapturer.CapturerEventListener() {
        @Override
        public void onCameraOpening(String cameraName) {
            synchronized (cameraLock) {
                VideoSender.this.cameraName = cameraName;
            }
            Trace.info(TAG, "onCameraOpening :" + cameraName);
            if (videoListener != null) {
                videoListener.onCaptureEvent(getChannelId(), 1, cameraName);
            }
        }

        @Override
        public void onCameraError(String errorDescription) {
            Trace.info(TAG, "onCamera Error :" + errorDescription);
            if (videoListener != null) {
                videoListener.onCaptureEvent(getChannelId(), 2, errorDescription);
            }
        }

        @Override
        public void onCameraFreezed(String errorDescription) {
            Trace.info(TAG, "onCameraFreezed :" + errorDescription);
            if (videoListener != null) {
                videoListener.onCaptureEvent(getChannelId(), 3, errorDescription);
            }
        }

        @Override
        public void onCameraClosed() {
            Trace.info(TAG, "onCameraClosed");
            if (videoListener != null) {
                videoListener.onCaptureEvent(getChannelId(), 4, "");
            }
        }

        @Override
        public void onCameraOpenSuccess() {
            if (videoListener != null) {
                videoListener.onCaptureEvent(getChannelId(), 5, "open success");
            }
        }
    };

    /**
     * Camera switch results are reported with codes 10 and 11, the front-camera flag sent as text.
     */
    public BaseCapturer.CameraSwitchListener cameraSwitchListener = new BaseCapturer.CameraSwitchListener() {
        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            Trace.info(TAG, "onCameraSwitchDone :front=" + isFrontCamera);
            if (videoListener != null) {
                videoListener.onCaptureEvent(getChannelId(), 10, Boolean.toString(isFrontCamera));
            }
        }

        @Override
        public void onCameraSwitchError(String errorDescription) {
            Trace.info(TAG, "onCameraSwitchError :" + errorDescription);
            if (videoListener != null) {
                videoListener.onCaptureEvent(getChannelId(), 11, errorDescription);
            }
        }
    };

    /**
     * Copies the encoder output into bufferCopy and fills encodedFrame; the frame is sent only
     * while publishing is active, so with local record alone it is encoded but not sent.
     */
    private void encodeByteBuffer(ByteBuffer buffer, int size, int width, int height, byte frameType,
                                  byte packetType, long ts, int rotation) {
        threadChecker.check();
        if (bufferCopy == null || bufferCopy.length < size) {
            bufferCopy = new byte[size];
        }
        ((Buffer) buffer).rewind();
        ((Buffer) buffer).limit(size);
        // rewind and limit(size) above make this read bytes 0 to size-1 whatever the buffer's
        // earlier position was.
        buffer.get(bufferCopy, 0, size);

        encodedFrame.width = width;
        encodedFrame.height = height;
        encodedFrame.dataLen = size;
        encodedFrame.data = bufferCopy;
        encodedFrame.frameType = frameType;
        encodedFrame.packetType = packetType;
        encodedFrame.timestamp = ts;
        encodedFrame.rotation = rotation;
        if (isPublishActive()) {
            sendEncodedFrame();
        }
    }

    /**
     * Floors to a multiple of 4: 853.3 gives 852, 7 gives 4, and anything below 4 gives 0.
     */
    private int alignTo4(double value) {
        return 4 * (int) Math.floor(value / 4);
    }

    /**
     * Writes capture frames to a .y4m file named after the rotated size and fps; a size change
     * closes the current file and a new one is opened. Only format 13 frames are written, others
     * are skipped.
     */
    private void dumpYuvFrame(byte[] data, int size, int width, int height, int frameRate, int rotation, int format) {
        if (data == null)
            return;
        // Rotated size for the file: 1280x720 at 90 gives 720x1280.
        int rotatedWidth = (rotation % 180 == 0) ? width : height;
        int rotatedHeight = (rotation % 180 == 0) ? height : width;
        if (rotatedWidth != dumpWidth || rotatedHeight != dumpHeight) {
            Y4mFileWriter dumper = yuvDumper;
            if (dumper != null) {
                dumper.close();
                yuvDumper = null;
            }
            dumpWidth = rotatedWidth;
            dumpHeight = rotatedHeight;
        }

        if (yuvDumper == null) {
            String yuvName = "local_yuv" + "_" + dumpWidth + "_" + dumpHeight + "_" + frameRate + ".y4m";
            try {
                yuvDumper = new Y4mFileWriter("sdcard/" + yuvName, dumpWidth, dumpHeight, frameRate, null);
            } catch (IOException e) {
                Trace.error(TAG, "create local yuv dump file error:" + e);
            }
        }
        if (yuvDumper != null) {
            YuvBuffer i420Buffer = null;
            if (format == 13) {
                // The writer gets its own copy of the bytes, so the pooled array can be reused by
                // later frames.
                i420Buffer = new YuvBuffer(Arrays.copyOf(data, size), width, height, null);
            }
            if (i420Buffer != null) {
                com.netease.nrtc.sdk.video.VideoFrame localFrame = new com.netease.nrtc.sdk.video.VideoFrame(i420Buffer, rotation, 0L);
                yuvDumper.write(localFrame);
                localFrame.release();
            }
        }
    }
}
