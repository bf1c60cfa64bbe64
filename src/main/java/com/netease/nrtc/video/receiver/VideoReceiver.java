/*
 * Receives encoded video payloads for one session, decodes them on a dedicated HandlerThread and
 * hands them through VideoNative to a renderer. onFrameReceived parses each payload into a pooled
 * DecodedFrame, starts the worker if needed, inserts the frame into FrameDecoder and posts
 * FrameWorker. FrameWorker drains that queue, sets up the native codec on key frames and calls
 * VideoNative.decode. The worker's Handler is the shared switch: methods that post listener
 * callbacks or native calls skip their work while it is null. stopWorker clears it and releases
 * native and EGL resources on the worker, and a watchdog calls stopWorker after 30 seconds without
 * input. Each setting has its own small lock, and statistics gathered under statsLock are drained
 * by getStats.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.buffer.FrameBuffer;
import com.netease.nrtc.base.thread.ResourceTracker;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.config.ConfigKey;
import com.netease.nrtc.config.ConfigManager;
import com.netease.nrtc.util.image.ImageSizeUtils;
import com.netease.nrtc.video.DecodedFrame;
import com.netease.nrtc.video.FrameDecoder;
import com.netease.nrtc.video.NativeVideoSink;
import com.netease.nrtc.video.NativeVideoSink.ReceiverCallback;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.common.CodecUtils;
import com.netease.nrtc.video.common.VideoListener;
import com.netease.nrtc.video.core.VideoStats;
import com.netease.nrtc.video.payload.parser.NalParser;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.EglBases;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;
import com.netease.nrtc.video.render.RendererEvents;
import com.netease.nrtc.video.render.SurfaceRenderer;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts as the ReceiverCallback handed to each NativeVideoSink in startWorker and as the
 * RendererEvents passed to SurfaceRenderer.init in setRenderer; its callback methods only post
 * listener calls while a worker exists.
 */
public class VideoReceiver extends ReceiverBase implements ReceiverCallback, RendererEvents {
    /**
     * 工作线程，用于解码、渲染
     */
    private HandlerThread workerThread;
    /**
     * Non-null exactly while a worker is running; every read and write happens under handlerLock,
     * and a null value makes the posting methods skip their work.
     */
    private Handler handler;
    /**
     * Recreated by each startWorker, so the stop flag set by stopWorker never carries over to the
     * next worker.
     */
    private FrameWorker frameWorker;
    private VideoNative nativeVideo;
    /**
     * Wrapper built on the worker thread around the current renderer; its handle goes to
     * nativeVideo, and it is disposed whenever the renderer changes or the worker stops.
     */
    private NativeVideoRenderer nativeRenderer = null;
    /**
     * Pool that supplies frames in onFrameReceived; frames rejected by the decoder, skipped by
     * FrameWorker or decoded are handed back through recycle or recycleAll.
     */
    private FrameBuffer<DecodedFrame> frameBuffer;
    /**
     * Bound on the worker thread when it starts and unbound in its release task; configureDecoder
     * and FrameWorker.run call check on it.
     */
    private ResourceTracker resourceTracker;
    private FrameDecoder decoder;
    private NalParser nalParser;
    private boolean firstFrameReady = false;//是否解码第一帧完成
    private boolean firstFrameReceived = false;//是否完成第一帧接收
    /**
     * Set once by the first frame marked as a key frame and, like firstFrameReceived, only drives
     * a one-time log line.
     */
    private boolean firstIFrameReceived = false;
    private Context appContext;
    /**
     * Replaced by CodecUtils.selectDecoderType on every codec setup, always under codecLock;
     * canFallbackCodec reads it to tell whether a hardware decoder is in use.
     */
    private int decoderType = 2;
    /**
     * Changed by setCodecType; only a different value marks the decoder for reset.
     */
    private int codecType = 5;
    /**
     * Starts true so the first key frame sets up the codec. setCodecType, refreshCodec, stopWorker
     * and a -13 decode result set it again, and only FrameWorker clears it, after a key frame.
     */
    private boolean needCodecReset = true;
    private final Object codecLock = new Object();
    /**
     * Time of the last non-null payload on the elapsedRealtime clock, read by the watchdog to
     * decide whether the worker is idle.
     */
    private AtomicLong lastReceiveTime = new AtomicLong(0);
    protected String tag = "VideoReceiver";
    private VideoListener listener;

    /**
     * Shared across instances only to give each worker thread a distinct name suffix.
     */
    private static AtomicInteger workerCount = new AtomicInteger(0);//统计worker数量

    /**
     * True when the decoder type chosen at the last codec setup is a hardware one; FrameWorker
     * falls back to software on a -13 result only in that case.
     */
    @Override
    public boolean canFallbackCodec() {
        synchronized (codecLock) {
            return CodecUtils.isHardware(decoderType);
        }
    }


    /**
     * 渲染
     */
    private IVideoRender renderer = null;
    private final Object rendererLock = new Object();
    // 是否启用接收
    private boolean receiving = false;
    private final Object receivingLock = new Object();
    // 是否启用渲染
    private boolean rendering = false;
    private final Object renderingLock = new Object();

    // 统计数据相关
    private int width;
    private int height;
    private int bitrate;
    private long receivedFrames;
    private long renderedFrames;
    private long lastFrameTime;
    private int scalingType;
    private boolean mirror;

    private long sessionId;
    private final Object sessionLock = new Object();
    private int deviceOrientation = 0;
    private final Object orientationLock = new Object();
    private final Object handlerLock = new Object();
    private boolean autoRotate = true;
    private final Object autoRotateLock = new Object();
    private int protocolVersion;
    private final Object protocolLock = new Object();
    private EglBase eglBase;
    private EglBase.Context eglContext;
    private final Object eglLock = new Object();

    private long surfaceHandle;
    private final Object surfaceHandleLock = new Object();

    // 统计数据相关
    private int accumulatedDelay = 0;
    private final Object statsLock = new Object();
    /**
     * Gap threshold used both by FrameWorker and by getStats, read once from ConfigManager with a
     * default of 400.
     */
    private final long statsIntervalMs = ConfigManager.getInteger(ConfigKey.STATS_INTERVAL, 400);

    /**
     * Only stores dependencies and creates helper objects; no thread starts here, because the
     * worker is created by the first frame the parser accepts.
     */
    public VideoReceiver(Context context, EglBase.Context sharedContext, FrameBuffer<DecodedFrame> buffer,
                         VideoListener listener, long sessionId, int protocolVer) {
        synchronized (handlerLock) {
            appContext = context;
            this.nativeVideo = new VideoNative();
            this.listener = listener;
            this.sessionId = sessionId;
            this.protocolVersion = protocolVer;
            this.frameBuffer = buffer;
            this.decoder = new FrameDecoder();
            this.resourceTracker = new ResourceTracker();
            this.nalParser = new NalParser();
            this.eglContext = sharedContext;

            Trace.info(tag, this.sessionId, "create receiver");
        }
    }
    /**
     * Idle limit of 30 seconds, used both as the watchdog period and as the allowed time without
     * payloads.
     */
    private final long TIMEOUT_MS = 30 * 1000;
    /**
     * Runs on the worker: if no payload arrived within TIMEOUT_MS it stops the worker, otherwise
     * it reposts itself. For example, a last payload at 100000 and a check at 131000 give 31000 >
     * 30000, so the worker stops and the next accepted frame starts a new one.
     */
    private Runnable watchdogTask = new Runnable() {
        @Override
        public void run() {
            if (SystemClock.elapsedRealtime() - lastReceiveTime.get() > TIMEOUT_MS) {
                Trace.info(tag, getSessionIdLocked(), "worker died!");
                stopWorker();
            } else {
                synchronized (handlerLock) {
                    if (handler != null) {
                        handler.postDelayed(this, TIMEOUT_MS);
                    }
                }
            }
        }
    };

    private boolean hasHandler() {
        synchronized (handlerLock) {
            return handler != null;
        }
    }

    private long getSessionIdLocked() {
        synchronized (sessionLock) {
            return sessionId;
        }
    }

    private int getDeviceOrientationLocked() {
        synchronized (orientationLock) {
            return deviceOrientation;
        }
    }


    private boolean isAutoRotateEnabled() {
        synchronized (autoRotateLock) {
            return autoRotate;
        }
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        Trace.info(tag, getSessionIdLocked(), "setDeviceOrientation ->" + orientation);
        synchronized (orientationLock) {
            this.deviceOrientation = orientation;
        }
    }

    @Override
    public void setAutoRotate(boolean autoRotate) {
        Trace.info(tag, getSessionIdLocked(), "set video auto rotate");
        synchronized (autoRotateLock) {
            this.autoRotate = autoRotate;
        }
    }

    private int getProtocolVersionLocked() {
        synchronized (protocolLock) {
            return protocolVersion;
        }
    }

    @Override
    public void setProtocolVersion(int version) {
        Trace.info(tag, getSessionIdLocked(), "set protocol ver -> " + version);
        synchronized (protocolLock) {
            protocolVersion = version;
        }
    }

    /**
     * Called for every accepted frame but does nothing once a worker exists, because of the early
     * return inside the first lock. A new worker gets its setup task at the front of its queue, so
     * native initialization, the sink, the render handle and the surface are in place before
     * FrameWorker and the watchdog run. Frames still queued in the decoder are then flushed back
     * to the pool, so a new worker starts with an empty decode queue.
     */
    private void startWorker() {
        synchronized (handlerLock) {
            if (handler != null) return;
            // The value -8 is passed as the thread priority, and the counter gives each thread a
            // distinct name.
            workerThread = new HandlerThread("nrtc_video_receiver_" + workerCount.getAndAdd(1), -8);
            workerThread.start();
            handler = new Handler(workerThread.getLooper());
            frameWorker = new FrameWorker();
            handler.postAtFrontOfQueue(() -> {
                resourceTracker.bind();
                nativeVideo.initialize(getSessionIdLocked());
                nativeVideo.setSink(new NativeVideoSink(appContext, getSessionIdLocked(), this));
                // A renderer may have been set before any worker existed, so the native renderer
                // wrapper is built here from whatever renderer is stored.
                synchronized (rendererLock) {
                    if (renderer != null) {
                        nativeRenderer = new NativeVideoRenderer(renderer);
                        nativeVideo.setRenderHandle(nativeRenderer.handle);
                    } else {
                        nativeVideo.setRenderHandle(0);
                        if (nativeRenderer != null) {
                            nativeRenderer.dispose();
                            nativeRenderer = null;
                        }
                    }
                }
                synchronized (surfaceHandleLock) {
                    // Applies the surface handle that setSurfaceHandle stored while no worker was
                    // running.
                    nativeVideo.setSurface(surfaceHandle);
                }
            });
        }
        // 把之前缓存下来的帧处理完
        frameBuffer.recycleAll(decoder.flush());
        synchronized (handlerLock) {
            if (handler != null) {
                // The first drain runs 10 ms after setup; later drains are posted by
                // onFrameReceived after each successful insert.
                handler.postDelayed(frameWorker, 10L);
                handler.postDelayed(watchdogTask, TIMEOUT_MS);
            }
        }
        Trace.info(tag, getSessionIdLocked(), "start worker");
    }

    /**
     * Can run on any thread, including the worker itself through the watchdog. The handler is
     * cleared under handlerLock before waiting, so concurrent callers see no worker and return
     * early or skip their posts.
     */
    private void stopWorker() {
        Trace.info(tag, getSessionIdLocked(), "try stop worker");
        CountDownLatch latch = new CountDownLatch(1);
        HandlerThread stoppedThread;
        synchronized (handlerLock) {
            if (handler == null) {
                Trace.info(tag, sessionId, "worker is already stopped");
                return;
            }
            // Makes a running FrameWorker leave its loop before it takes its next frame.
            frameWorker.stop();
            // To prevent watchdogTask from stopping this worker again.
            handler.removeCallbacks(watchdogTask);
            // Cleanup runs on the worker because the native objects, the renderer wrapper and the
            // EGL base were created there; the latch reports when it has finished.
            ThreadUtils.runOnHandler(handler, () -> {
                nativeVideo.setRenderHandle(0);
                nativeVideo.release();
                if (nativeRenderer != null) {
                    nativeRenderer.dispose();
                    nativeRenderer = null;
                }
                if (eglBase != null) {
                    eglBase.release();
                    eglBase = null;
                }
                resourceTracker.unbind();
                latch.countDown();
            });
            handler = null;
            stoppedThread = workerThread;
        }
        synchronized (codecLock) {
            // 退出的时候需要重置解码器标记
            needCodecReset = true;
        }
        // Waits for the cleanup with a limit of 200 before quitting the looper, so the caller is
        // not held indefinitely by a stuck cleanup.
        ThreadUtils.awaitWithTimeout(latch, 200);
        stoppedThread.quit();
        Trace.info(tag, getSessionIdLocked(), "stop worker done");
    }

    /**
     * Turning receiving off stops the worker at once; turning it on starts nothing, since the
     * worker is created by the next frame onFrameReceived accepts.
     */
    @Override
    public void setReceiving(boolean receiving) {
        Trace.info(tag, getSessionIdLocked(), "enableReceiving ->" + receiving);
        synchronized (receivingLock) {
            this.receiving = receiving;
        }
        if (!receiving) {
            stopWorker();
        }
    }

    @Override
    public boolean isReceiving() {
        synchronized (receivingLock) {
            return receiving;
        }
    }

    /**
     * Read by FrameWorker and requestKeyFrame: while off, frames are still drained and counted but
     * are not passed to VideoNative.decode.
     */
    @Override
    public void setRendering(boolean rendering) {
        Trace.info(tag, getSessionIdLocked(), "enableRending ->" + rendering);
        synchronized (renderingLock) {
            this.rendering = rendering;
        }
    }

    public boolean isRendering() {
        synchronized (renderingLock) {
            return rendering;
        }
    }

    /**
     * Runs the callable on the worker and blocks until it finishes, returning its result. It
     * returns false when no worker exists, when posting fails or when the callable throws, because
     * holder.result keeps its default false. The caller waits on the latch, so it is meant for
     * threads other than the worker.
     */
    private boolean runOnWorker(Callable<Boolean> callable) {
        CountDownLatch latch = new CountDownLatch(1);
        class Holder {
            boolean result;
        }
        Holder holder = new Holder();
        boolean result;
        synchronized (handlerLock) {
            if (handler == null)
                return false;
            result = handler.post(() -> {
                try {
                    holder.result = callable.call();
                } catch (Exception e) {
                    // do nothing
                }
                latch.countDown();
            });
        }
        if (result) {
            ThreadUtils.awaitUninterruptibly(latch);
        }
        return holder.result;
    }

    /**
     * The handle is stored first so a later worker applies it during setup; with no worker the
     * call succeeds at once, otherwise it returns the native setSurface result from the worker.
     */
    @Override
    public boolean setSurfaceHandle(long handle) {
        synchronized (surfaceHandleLock) {
            surfaceHandle = handle;
        }
        return !hasHandler() || runOnWorker(() -> nativeVideo.setSurface(handle));
    }

    /**
     * The value is kept for getStats even without a worker, but the listener is only told while a
     * worker exists, and then on the worker thread.
     */
    @Override
    public void setBitrate(int bitrate) {
        synchronized (statsLock) {
            this.bitrate = bitrate;
        }
        synchronized (handlerLock) {
            if (handler != null) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onBitrateReported(getSessionIdLocked(), bitrate);
                    }
                });
            }
        }
    }

    /**
     * stopWorker runs first, so the stopWorker inside setReceiving(false) finds no handler and
     * returns early. The renderer is released and queued frames go back to the pool last.
     */
    @Override
    public void dispose() {
        stopWorker();
        setReceiving(false);
        setRendering(false);
        synchronized (rendererLock) {
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
        }
        // 把之前缓存下来的帧处理完
        frameBuffer.recycleAll(decoder.flush());
        Trace.info(tag, getSessionIdLocked(), "dispose receiver");
    }

    /**
     * Only asks while receiving and rendering are both on and a worker exists; the request runs on
     * the worker after 10 ms, and the return value tells whether it was posted.
     */
    @Override
    public boolean requestKeyFrame() {
        if (isReceiving() && isRendering()) {
            synchronized (handlerLock) {
                if (handler != null) {
                    return handler.postDelayed(() -> nativeVideo.requestKeyFrame(), 10L);
                }
            }
        }
        return false;
    }

    /**
     * Setting the same value again leaves needCodecReset unchanged; the reset itself happens in
     * FrameWorker at the next key frame.
     */
    @Override
    public void setCodecType(int codecType) {
        Trace.info(tag, getSessionIdLocked(), "set video codec type -> " + codecType);
        synchronized (codecLock) {
            if (this.codecType != codecType) {
                this.codecType = codecType;
                // 如果切换了编解码类型，则重置解码器
                needCodecReset = true;
            }
        }
    }

    /**
     * Forces the codec to be set up again at the next key frame without changing the codec type.
     */
    @Override
    public void refreshCodec() {
        Trace.info(tag, getSessionIdLocked(), "refresh video codec");
        synchronized (codecLock) {
            needCodecReset = true;
        }
    }

    /**
     * Called with each payload; only frames the parser accepts start the worker and enter the
     * decoder. A frame the decoder rejects is recycled here, a queued one later by FrameWorker.
     */
    @Override
    public void onFrameReceived(int bytesRead, byte[] data, int offset, boolean marker) {
        if (!isReceiving()) return;
        if (data == null) {
            return;
        }
        long ts = SystemClock.elapsedRealtime();
        // Updated before parsing, so any non-null payload keeps the watchdog from stopping the
        // worker, even one the parser then rejects.
        lastReceiveTime.set(ts);

        DecodedFrame frame = frameBuffer.obtain(offset);
        if (!firstFrameReceived) {
            Trace.info(tag, "onFirstFrameReceived ->" + sessionId);
            firstFrameReceived = true;
        }
        if (nalParser.parse(data, offset, frame, getProtocolVersionLocked()) > 0) {
            // bytesRead is stored as the frame timestamp; FrameWorker drops any frame whose
            // timestamp is lower than the last one it handled.
            frame.timestamp = bytesRead;
            frame.receiveTime = ts;
            frame.marker = marker;
            // With a protocol version of zero or less the type comes from the payload: isNotIdrNal
            // takes the low five bits of the byte at index 24. For example 0x65 gives 5, not 1, so
            // frameType is 1 and the next line marks a key frame; 0x41 gives 1, so frameType is 0.
            if (getProtocolVersionLocked() <= 0) {
                frame.frameType = (byte) (isNotIdrNal(data, 20) ? 1 : 0);
            }

            frame.keyFrame = (1 == frame.frameType);
            if (!firstIFrameReceived && frame.keyFrame) {
                Trace.info(tag, "onFirstIFrameReceived ->" + sessionId);
                firstIFrameReceived = true;
            }

            // Started before the insert, so a new worker's flush cannot discard this frame.
            startWorker();
            int rc = decoder.insert(frame);
            // A nonzero rc means the frame was not queued: -1 also empties the queue and reports a
            // reset, -2 reports a drop, and any other nonzero value only recycles the frame.
            if (rc != 0) {
                if (rc == -1) {
                    frameBuffer.recycleAll(decoder.flush());
                    if (listener != null) {
                        listener.onFrameQueueReset(sessionId);
                    }
                }
                if (rc == -2) {
                    if (listener != null) {
                        listener.onFrameDropped(sessionId);
                    }
                }
                // 把解码收集到的数据扔回缓存中
                frameBuffer.recycle(frame);
            } else {
                // Each queued frame posts the shared FrameWorker; a run that finds the queue empty
                // returns at once, so surplus posts end without work.
                synchronized (handlerLock) {
                    if (handler != null) {
                        handler.post(frameWorker);
                    }
                }
                synchronized (statsLock) {
                    ++receivedFrames;
                }
            }
        }
    }

    /**
     * A renderer already attached to this session only gets its mirror and scaling refreshed and
     * is not stored again; one attached to another session throws. A new renderer is attached and
     * initialized, then replaces and releases the stored one; null just releases it.
     */
    @Override
    public boolean setRenderer(IVideoRender renderer, boolean mirror, int scalingType) {
        Trace.info(tag, getSessionIdLocked(), "setup renderer");
        if (renderer != null) {
            if (renderer.isAttachedToSession()) {
                if (renderer.getAttachedSession() != getSessionIdLocked()) {
                    throw new RuntimeException("render session conflict!");
                } else {
                    if (!renderer.isExternalRender()) {
                        // Any renderer that is not external is cast to SurfaceRenderer, so another
                        // type would throw a ClassCastException here.
                        SurfaceRenderer sf = (SurfaceRenderer) renderer;
                        sf.setMirror(mirror);
                        sf.setScalingType(ImageSizeUtils.toScalingType(scalingType));
                        sf.refreshLayout();
                    }
                    Trace.info(tag, getSessionIdLocked(), "setup renderer done");
                    return true;
                }
            } else {
                if (!renderer.attachToSession(getSessionIdLocked())) {
                    Trace.error(tag, getSessionIdLocked(), "try attachToSession session error");
                    return false;
                }
                if (!renderer.isExternalRender()) {
                    SurfaceRenderer sf = (SurfaceRenderer) renderer;
                    // The SurfaceRenderer gets the shared EGL context and this receiver as its
                    // event target.
                    sf.init(eglContext, this);
                    sf.setMirror(mirror);
                    sf.setScalingType(ImageSizeUtils.toScalingType(scalingType));
                    sf.refreshLayout();
                } else {
                    if (!renderer.initialize()) {
                        Trace.error(tag, getSessionIdLocked(), "render init error");
                        return false;
                    }
                }
            }
        }
        synchronized (rendererLock) {
            if (this.renderer != null) {
                this.renderer.release();
                this.renderer = null;
            }
            this.renderer = renderer;
            if (renderer != null) {
                this.mirror = mirror;
                this.scalingType = scalingType;
            }
        }
        // With a worker running, the native wrapper is rebuilt there at the front of its queue
        // while the caller waits. Without one, startWorker does the same later, so true is
        // returned at once.
        CountDownLatch latch = new CountDownLatch(1);
        boolean result;
        synchronized (handlerLock) {
            if (handler == null) {
                return true;
            }
            result = handler.postAtFrontOfQueue(() -> {
                synchronized (rendererLock) {
                    nativeVideo.setRenderHandle(0);
                    if (nativeRenderer != null) {
                        nativeRenderer.dispose();
                        nativeRenderer = null;
                    }
                    if (this.renderer != null) {
                        nativeRenderer = new NativeVideoRenderer(this.renderer);
                        nativeVideo.setRenderHandle(nativeRenderer.handle);
                    }
                }
                latch.countDown();
            });
        }
        if (result) {
            ThreadUtils.awaitUninterruptibly(latch);
            return true;
        } else return false;
    }

    /**
     * Copies the counters and returns the delay built up since the previous call, capped and then
     * cleared, so each call covers only its own period; for example, 2600 accumulated reports 2000
     * and the next call starts from 0.
     */
    @Override
    public VideoStats getStats() {
        VideoStats stats = new VideoStats();
        synchronized (statsLock) {
            stats.bitrate = bitrate;
            stats.width = width;
            stats.height = height;
            stats.renderedFrames = renderedFrames;
            stats.receivedFrames = receivedFrames;
            long now = System.currentTimeMillis();
            // Once a frame was decoded, a gap longer than the interval is counted here as well.
            // lastFrameTime moves forward so the same gap is not counted twice.
            if (lastFrameTime != 0 && now - lastFrameTime > statsIntervalMs) {
                accumulatedDelay += now - lastFrameTime;
                lastFrameTime = now;
            }
            // 限制最大延迟在2秒内
            stats.delay = accumulatedDelay <= 2000 ? accumulatedDelay : 2000;
            accumulatedDelay = 0;

            return stats;
        }
    }

    /**
     * Render and native callbacks are moved to the worker thread for the listener and are dropped
     * when no worker is running.
     */
    @Override
    public void notifyRenderReady() {
        synchronized (handlerLock) {
            if (handler != null) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onFirstFrameRendered(getSessionIdLocked());
                    }
                });
            }
        }
    }

    /**
     * Posted to the worker like the other callbacks, so a decode error reported while no worker
     * exists reaches no listener.
     */
    @Override
    public void notifyDecodeError(long diff, boolean slow, String msg) {
        synchronized (handlerLock) {
            if (handler != null) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onDecodeError(diff, slow, msg);
                    }
                });
            }
        }

    }

    /**
     * The size is stored for getStats even without a worker; the listener call, with the rotation,
     * is posted only while one exists.
     */
    @Override
    public void onFrameSizeChanged(int width, int height, int rotation) {
        synchronized (statsLock) {
            this.width = width;
            this.height = height;
        }
        synchronized (handlerLock) {
            if (handler != null) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onVideoSizeChanged(getSessionIdLocked(), width, height, rotation);
                    }
                });
            }
        }
    }

    /**
     * Reads the byte four places after the given offset and returns true unless its low five bits
     * equal 1; an array shorter than offset + 5 throws.
     */
    private boolean isNotIdrNal(byte[] frame, int offset) {
        return 1 != ((int) frame[offset + 4] & 0x1F);
    }

    /**
     * Called from FrameWorker under codecLock on the worker thread. It creates a fresh EGL base
     * when EGL decoding is enabled in the config, then picks the decoder type from the codec type
     * and frame size. It returns the native registration result, and FrameWorker treats any
     * nonzero value as failure.
     */
    private int configureDecoder(int width, int height) {
        resourceTracker.check();
        if (ConfigManager.getBoolean(ConfigKey.EGL_DECODE_ENABLED, false)) {
            synchronized (eglLock) {
                setupEgl(eglContext);
            }
        }
        decoderType = CodecUtils.selectDecoderType(codecType, width, height);
        return nativeVideo.registerCodec(decoderType, width, height);
    }

    /**
     * A previous EglBase is released before the new one is created, so repeated codec setups keep
     * at most one; its context is handed to the native side.
     */
    private void setupEgl(EglBase.Context sharedContext) {
        if (eglBase != null) {
            Trace.error(tag, "Egl context already set.");
            eglBase.release();
            eglBase = null;
        }
        eglBase = EglBases.create(sharedContext);
        nativeVideo.setEglContext(eglBase.getContext());
    }

    /**
     * Drains the decode queue on the worker thread each time it is posted; lastTimestamp and
     * decodeResult persist between runs of the same instance.
     */
    private class FrameWorker implements Runnable {
        private int decodeResult = -1;
        private long lastTimestamp = -1;
        private AtomicBoolean stopped = new AtomicBoolean(false);

        void stop() {
            stopped.set(true);
        }

        @Override
        public void run() {
            resourceTracker.check();
            // The loop ends when stop was called or the queue is empty; each continue moves to the
            // next frame after recycling the dropped one.
            do {
                if (stopped.get())
                    break;
                DecodedFrame frame = decoder.poll();
                if (frame == null)
                    break;

                long timestamp = frame.timestamp;
                // discard out-dated frames.
                if (timestamp < lastTimestamp) {
                    frameBuffer.recycle(frame);
                    continue;
                }
                lastTimestamp = timestamp;

                // rotation degree to apply when auto rotate is enabled
                int degree = (isAutoRotateEnabled() ?
                        ((360 - getDeviceOrientationLocked() + frame.rotation +
                                ((360 - ImageSizeUtils.getDisplayRotation(appContext)) % 360)) % 360) :
                        0);

                // The rotation above is computed before this check. Example with auto rotate on,
                // device orientation 90, frame rotation 0 and display rotation 90: (360 - 90 + 0 +
                // (360 - 90) % 360) % 360 = (270 + 270) % 360 = 180. With auto rotate off it is
                // always 0. Frames whose width times height is zero or negative go back to the
                // buffer and are skipped before the codec setup and before decoding.
                if (frame.width * frame.height <= 0) {
                    frameBuffer.recycle(frame);
                    continue;
                }

                if (!firstFrameReady) {
                    Trace.info(tag, "onFirstFrameReadyForDecoder ->" + sessionId);
                    if (listener != null) {
                        listener.onFirstFrameReady(getSessionIdLocked());
                    }
                    firstFrameReady = true;
                }

                // A pending reset waits for a key frame; until one arrives, frames still reach
                // decode with the existing codec setup. If registration fails with a hardware
                // decoder, hardware use is switched off in CodecUtils and registration is retried
                // once, and the flag is cleared whether or not the retry succeeds.
                synchronized (codecLock) {
                    if (needCodecReset && frame.keyFrame) {
                        if (configureDecoder(frame.width, frame.height) != 0) {
                            Trace.error(tag, getSessionIdLocked(), "register codec failed!");
                            if (CodecUtils.isHardware(decoderType)) {
                                Trace.error(tag, getSessionIdLocked(), "codec fallback to sw!");
                                CodecUtils.setHardwareDecoderAllowed(false);
                                CodecUtils.setHardwareCodecAllowed(false);
                                configureDecoder(frame.width, frame.height);
                            }
                        }
                        needCodecReset = false;
                    }
                }

                // With rendering off the frame is not decoded, but it still counts as rendered
                // below.
                if (isRendering()) {
                    decodeResult = nativeVideo.decode(frame.data, frame.dataLen, frame.keyFrame, frame.width, frame.height, degree, frame.presentationTime, frame.marker);
                } else {
                    decodeResult = 0;
                }

                // A negative result only matters when it is -13 and the current decoder is
                // hardware: hardware use is then switched off and the codec is set up again at the
                // next key frame; other failures just recycle the frame.
                if (decodeResult < 0) {
                    if (canFallbackCodec() && decodeResult == -13) {
                        // 降级为软件解码
                        CodecUtils.setHardwareDecoderAllowed(false);
                        CodecUtils.setHardwareCodecAllowed(false);
                        synchronized (codecLock) {
                            needCodecReset = true;
                        }
                    }
                } else {
                    // Gaps between successful frames longer than statsIntervalMs are added to the
                    // delay: with the default 400, frames at 1000 and 1600 add 600, while frames
                    // 300 apart add nothing, and the first successful frame only sets
                    // lastFrameTime.
                    long now = System.currentTimeMillis();
                    if (lastFrameTime == 0) {
                        lastFrameTime = now;
                    }
                    synchronized (statsLock) {
                        if ((now - lastFrameTime) > statsIntervalMs) {
                            accumulatedDelay = (int) (accumulatedDelay + (now - lastFrameTime));
                        }
                        renderedFrames++;
                    }
                    lastFrameTime = now;
                }
                // Every frame that reaches this point goes back to the pool after the decode step,
                // whatever its result.
                frameBuffer.recycle(frame);
            } while (true);
        }
    }
}
