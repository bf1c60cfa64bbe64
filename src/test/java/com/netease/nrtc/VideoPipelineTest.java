/*
 * Drives the video engine end to end under Robolectric: a hand-fed capturer pushes I420 frames
 * into a VideoSender, whose sink collects each encoded packet and its flags, and those packets are
 * then fed to a VideoReceiver whose stats and listener events are checked. After each frame the
 * sender's looper and the main looper are idled by hand, so queued work runs in step with the
 * test. Every listener callback becomes a short string in events, and the tests look these up by
 * exact text. The Camera2 test registers one camera's characteristics with the CameraManager
 * shadow, then checks format choice, focus triggering, frame dropping during a switch and thread
 * shutdown.
 */
package com.netease.nrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CameraManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.netease.nrtc.base.buffer.FrameBuffer;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.DecodedFrame;
import com.netease.nrtc.video.camera2.Camera2Capturer;
import com.netease.nrtc.video.common.VideoListener;
import com.netease.nrtc.video.core.VideoStats;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.receiver.VideoReceiver;
import com.netease.nrtc.video.receiver.VideoSender;
import com.netease.nrtc.video.render.SurfaceRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class VideoPipelineTest {

    /**
     * One I420 frame of WIDTH by HEIGHT takes WIDTH * HEIGHT * 3 / 2 = 320 * 240 * 1.5 = 115200
     * bytes, the buffer size used by send and the payload size every packet is checked against.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final int FPS = 15;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the sink in sender(); packets and packetFlags grow together, so index i of each
     * describes the same packet.
     */
    private final List<byte[]> packets = new ArrayList<>();
    private final List<Integer> packetFlags = new ArrayList<>();
    /**
     * Touched only under its own lock, in record and saw, so callbacks that may arrive on engine
     * threads and polling from the test thread see one consistent list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by sender() so that send and tearDown can reach it; a test that disposes it itself sets
     * it to null, so tearDown does not dispose it a second time.
     */
    private VideoSender sender;

    /**
     * Turns each callback into a short string such as "started true" or "size 320x240"; the tests
     * match these texts exactly, so changing a format here means changing the assertions too.
     */
    private final VideoListener listener = new VideoListener() {
        @Override
        public void onCapturerStarted(boolean success) {
            record("started " + success);
        }

        @Override
        public void onCapturerStopped() {
            record("stopped");
        }

        @Override
        public void onCaptureEvent(long channelId, int event, String message) {
            record("event " + event);
        }

        @Override
        public void onCodecChanged(int encoderType) {
            record("codec " + encoderType);
        }

        @Override
        public void onFirstFrameRendered(long id) {
            record("preview");
        }

        @Override
        public void onVideoSizeChanged(long sessionId, int width, int height, int rotation) {
            record("size " + width + "x" + height);
        }
    };

    private void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    private boolean saw(String event) {
        synchronized (events) {
            return events.contains(event);
        }
    }

    /** An app's own source, as the engine takes them: it hands frames to the observer it is given. */
    public static final class TestCapturer implements IVideoCapturer {
        /**
         * Set only in initialize and used by startCapture and stopCapture, so the engine must
         * initialize the capturer before starting it; the tests read it to push frames straight
         * into the engine.
         */
        public IVideoCapturer.VideoCapturerObserver observer;

        @Override
        public void initialize(Context context, SurfaceTextureHelper helper, VideoCapturerObserver observer) {
            this.observer = observer;
        }

        @Override
        public void startCapture(int width, int height, int fps) {
            observer.onCapturerStarted(true);
        }

        @Override
        public void stopCapture() {
            observer.onCapturerStopped();
        }

        @Override
        public void dispose() {
        }

        @Override
        public void changeCaptureFormat(int width, int height, int fps) {
        }

        @Override
        public int getCurrentZoom() {
            return 0;
        }

        @Override
        public int getMaxZoom() {
            return 0;
        }

        @Override
        public boolean hasMultipleCameras() {
            return false;
        }

        @Override
        public int setFlash(boolean enabled) {
            return 0;
        }

        @Override
        public void setFocusAreas(float x, float y) {
        }

        @Override
        public void setMeteringAreas(float x, float y) {
        }

        @Override
        public void setZoom(int zoomLevel) {
        }

        @Override
        public int switchCamera() {
            return 0;
        }
    }

    /**
     * Points the static EngineConfig.context at the test application before the sender is created;
     * the sink copies the first length bytes of each packet, so packets holds only the valid bytes
     * and later writes to the passed array cannot change it.
     */
    private VideoSender sender() {
        EngineConfig.context = app;
        sender = VideoSender.create(app, (data, length, flags) -> {
            packets.add(Arrays.copyOf(data, length));
            packetFlags.add(flags);
        }, listener);
        return sender;
    }

    @After
    public void tearDown() {
        // Null when no sender was made, or when the test already disposed it.
        if (sender != null) {
            sender.dispose();
        }
    }

    /** Sends count I420 frames at FPS, each once the sender thread is done with the one before. */
    private int[] send(TestCapturer capturer, int count) {
        // One return code per frame, in sending order; 0 means the frame was taken.
        int[] results = new int[count];
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int i = 0; i < count; i++) {
            // Every byte of frame i holds i, so any payload byte tells which frame a packet came
            // from; frame 2, for example, yields payload bytes of 2.
            Arrays.fill(frame, (byte) i);
            results[i] = capturer.observer.onByteBufferFrameCaptured(frame, frame.length, WIDTH, HEIGHT, 0, FPS, 13, i, false);
            // Runs all work queued on the sender's looper, so this frame is fully handled before
            // the next one reuses the same array.
            shadowOf(sender.handler.getLooper()).idle();
            // Advances the main looper's clock by 1000 / 15 = 66 ms (integer division), so frames
            // are spaced by the frame rate and any timed work due in that span runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / FPS));
        }
        return results;
    }

    /**
     * Covers the whole path from capturer frame to sink packet to receiver decode, with local
     * rendering on; setCapturer returns 0 on success and must come before start, so that the
     * capturer has an observer.
     */
    @Test
    public void capturedFramesReachTheSinkAsPacketsAndTheReceiverDecodesThem() {
        TestCapturer capturer = new TestCapturer();
        sender();
        assertEquals(0, sender.setCapturer(capturer));
        sender.setSendingEnabled(true);
        sender.setPublishEnabled(true);
        assertTrue(sender.setupRenderer(new SurfaceRenderer(), false, 0));
        sender.setRenderingEnabled(true);
        sender.start(WIDTH, HEIGHT, FPS);
        assertTrue(saw("started true"));

        // Each frame is taken.
        assertArrayEquals(new int[10], send(capturer, 10));
        // The two first frames are not encoded; the rest are packed whole behind the 24-byte header, the first as a key frame.
        assertEquals(8, packets.size());
        // Each packet is 24 + 115200 = 115224 bytes.
        for (byte[] packet : packets) {
            assertEquals(24 + WIDTH * HEIGHT * 3 / 2, packet.length);
        }
        assertEquals(2, (int) packetFlags.get(0));
        assertEquals(0, (int) packetFlags.get(1));
        // No hardware codec here: registering it fails, and the sender falls back to software H264.
        assertTrue(saw("codec 1"));
        // The payload is the frame's picture: the third frame sent is the first encoded.
        assertEquals(2, packets.get(0)[24 + 100]);
        // The local preview shows the frames too.
        assertTrue(saw("preview"));

        // As the third test shows with 9, the fifth argument is the id the receiver reports to
        // onFrameDropped; the FrameBuffer makes DecodedFrame objects with the given factory.
        VideoReceiver receiver = new VideoReceiver(app, null, new FrameBuffer<>(DecodedFrame::new), listener, 7L, 2);
        receiver.setReceiving(true);
        receiver.setRendering(true);
        // Packets go in sending order, key frame first, each with its list index as the first
        // argument.
        for (int i = 0; i < packets.size(); i++) {
            receiver.onFrameReceived(i, packets.get(i), packets.get(i).length, true);
        }
        // Decoding and rendering finish off the test thread, so the count is polled; 8 means every
        // packet was rendered.
        assertTrue(Wait.until(() -> receiver.getStats().renderedFrames == 8));
        VideoStats stats = receiver.getStats();
        assertEquals(8, stats.receivedFrames);
        assertEquals(WIDTH, stats.width);
        assertEquals(HEIGHT, stats.height);
        assertTrue(Wait.until(() -> saw("size " + WIDTH + "x" + HEIGHT)));

        // An idle receiver's watchdog stops its worker after 30 s without a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(Wait.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("worker died!"))));
        receiver.dispose();
    }

    /**
     * Sending is never enabled here, so only the frame checks and the path where a frame is taken
     * but not encoded are exercised.
     */
    @Test
    public void framesTheSenderCannotTakeAreRefused() {
        TestCapturer capturer = new TestCapturer();
        sender();
        sender.setCapturer(capturer);
        sender.start(WIDTH, HEIGHT, FPS);
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        IVideoCapturer.VideoCapturerObserver observer = capturer.observer;
        // Each call differs from a valid frame in exactly one argument: the length is one byte
        // over the buffer, the width is 322 instead of 320, the rotation is 45, and the frame rate
        // is 0; the codes -1 to -4 follow that order.
        assertEquals(-1, observer.onByteBufferFrameCaptured(frame, frame.length + 1, WIDTH, HEIGHT, 0, FPS, 13, 0, false));
        assertEquals(-2, observer.onByteBufferFrameCaptured(frame, frame.length, WIDTH + 2, HEIGHT, 0, FPS, 13, 0, false));
        assertEquals(-3, observer.onByteBufferFrameCaptured(frame, frame.length, WIDTH, HEIGHT, 45, FPS, 13, 0, false));
        assertEquals(-4, observer.onByteBufferFrameCaptured(frame, frame.length, WIDTH, HEIGHT, 0, 0, 13, 0, false));
        // Sending is off: the frame is taken but nothing is encoded.
        send(capturer, 4);
        assertTrue(packets.isEmpty());
    }

    /**
     * Five frames give three packets, with packets.get(0) the key frame; they are fed out of
     * order, and some are damaged, to test each receiver guard in turn.
     */
    @Test
    public void theReceiverDropsFramesUntilAKeyFrameAndSkipsCutPackets() {
        TestCapturer capturer = new TestCapturer();
        sender();
        sender.setCapturer(capturer);
        sender.setSendingEnabled(true);
        sender.setPublishEnabled(true);
        sender.start(WIDTH, HEIGHT, FPS);
        send(capturer, 5);
        assertEquals(3, packets.size());

        List<String> dropped = new ArrayList<>();
        List<DecodedFrame> recycled = new ArrayList<>();
        // Records every frame handed back, so the test can count released frames whether or not
        // they were decoded.
        FrameBuffer<DecodedFrame> buffer = new FrameBuffer<DecodedFrame>(DecodedFrame::new) {
            @Override
            public synchronized void recycle(DecodedFrame frame) {
                recycled.add(frame);
                super.recycle(frame);
            }
        };
        // Only onFrameDropped is overridden; the 9L passed here is the id it reports, which gives
        // "dropped 9".
        VideoReceiver receiver = new VideoReceiver(app, null, buffer, new VideoListener() {
            @Override
            public void onFrameDropped(long sessionId) {
                dropped.add("dropped " + sessionId);
            }
        }, 9L, 2);
        receiver.setReceiving(true);
        // A non-key packet arrives before any key frame, so it is dropped and onFrameDropped fires
        // once.
        receiver.onFrameReceived(0, packets.get(1), packets.get(1).length, true);
        // The key packet cut to 20 bytes, shorter than the 24-byte header, must be skipped without
        // a drop event.
        receiver.onFrameReceived(1, packets.get(0), 20, true);
        // The whole key frame and then the following packet are accepted in order.
        receiver.onFrameReceived(2, packets.get(0), packets.get(0).length, true);
        receiver.onFrameReceived(3, packets.get(2), packets.get(2).length, true);
        // Works on a clone with header bytes 4 and 5 zeroed, so packets.get(1) stays intact.
        byte[] noWidth = packets.get(1).clone();
        noWidth[4] = 0;
        noWidth[5] = 0;
        receiver.onFrameReceived(4, noWidth, noWidth.length, true);
        assertEquals(Arrays.asList("dropped 9"), dropped);
        // Rendering is off: the frames count as done without decoding; the frame without a size is skipped.
        assertTrue(Wait.until(() -> receiver.getStats().renderedFrames == 2 && recycled.size() == 4));
        assertEquals(3, receiver.getStats().receivedFrames);
        receiver.dispose();
    }

    /**
     * The first Camera2Capturer is started before any camera exists and only reports failure; the
     * second one, made after a camera is registered, is the one whose state is checked.
     */
    @Test
    public void camera2OpensTheCameraTheSystemOffersAndReportsWhenThereIsNone() throws Exception {
        sender();
        sender.setCapturer(new Camera2Capturer(false, true));
        sender.start(640, 480, FPS);
        // No camera: the start fails and says so.
        assertTrue(saw("started false"));

        // Describes a single front camera with a 640x480 sensor array, two frame-rate ranges and
        // YUV_420_888 outputs of 640x480 and 1280x720; the capturer chooses its format from these.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = Shadow.extract(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        camera.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        camera.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        camera.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 15), new Range<>(15, 30)});
        camera.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[]{0});
        camera.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720)).build());
        // Registered under id "1" as the only camera, which is why hasMultipleCameras below must
        // return false.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", characteristics);

        Camera2Capturer capturer = new Camera2Capturer(false, true);
        assertEquals(0, sender.setCapturer(capturer));
        sender.start(640, 480, FPS);
        // The camera opens off the test thread, so the start report is polled.
        assertTrue(Wait.until(() -> saw("started true")));
        // Opened: the camera's open event reaches the app as event 5.
        assertTrue(saw("event 5"));
        // The requested 640x480 is one of the offered sizes and is taken as it is; the expected
        // frame-rate maximum is 15 * 1000, which matches the requested FPS and not the 30 that the
        // wider range allows.
        assertEquals(640, capturer.captureFormat.width);
        assertEquals(15000, capturer.captureFormat.framerate.max);
        assertEquals(99, capturer.getMaxZoom());
        assertFalse(capturer.hasMultipleCameras());

        // A tap to focus triggers autofocus once: the repeating request goes back to idle.
        capturer.setFocusAreas(0.5f, 0.5f);
        // Runs the camera handler's queued work, so the trigger and the reset of the repeating
        // request have both happened before the builder is read.
        shadowOf(capturer.cameraHandler.getLooper()).idle();
        assertEquals(CameraMetadata.CONTROL_AF_TRIGGER_IDLE, (int) capturer.requestBuilder.get(CaptureRequest.CONTROL_AF_TRIGGER));

        // While a switch is pending the frames are dropped, and each image goes back to the reader, which holds two.
        ImageReader reader = capturer.imageReader;
        // Removes the reader's own listener, so only the manual calls below consume images.
        reader.setOnImageAvailableListener(null, null);
        // Set by hand so the listener takes its drop path; it is cleared again right after the
        // loop.
        capturer.switching = true;
        for (int i = 0; i < 3; i++) {
            // Posting an empty canvas queues one image in the reader; three rounds exceed its
            // two-image limit, so the third acquire succeeds only if each earlier image was
            // closed.
            Surface surface = reader.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
            capturer.imageAvailableListener.onImageAvailable(reader);
        }
        capturer.switching = false;
        sender.stop();
        assertTrue(saw("stopped"));

        // Disposing the sender ends the texture helper's thread too.
        Thread textureThread = sender.textureHelper.getHandler().getLooper().getThread();
        sender.dispose();
        sender = null;
        // Waits at most one second for the thread to end.
        textureThread.join(1000);
        assertFalse(textureThread.isAlive());
    }
}
