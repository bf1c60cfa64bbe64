/*
 * Captures camera frames with the Android camera2 API and passes them to an observer, either as
 * I420 byte buffers converted from an ImageReader or as OES texture frames from a SurfaceTexture.
 * startCapture picks a camera by facing, fits the requested size and rate to what the device
 * supports, and opens it. The device callback then builds a capture session, and the session
 * callback applies default controls, starts the repeating request and reports the start. The
 * device, session and shared request builder are used from callbacks and posted runnables on the
 * camera handler's thread, and zoom, flash, focus and metering edit that builder and resend it.
 * initialize must run before startCapture; stopCapture and switchCamera tear down on the camera
 * thread, and a pending switch drops incoming frames.
 */
package com.netease.nrtc.video.camera2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.AndroidException;
import android.util.Range;
import android.view.Surface;

import com.netease.nrtc.util.image.ImageSizeUtils;
import com.netease.nrtc.base.Size;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.sdk.common.YuvHelper;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.capture.BaseCapturer;
import com.netease.nrtc.video.capture.CaptureFormat;
import com.netease.nrtc.video.capture.CaptureFormatUtils;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.render.RenderCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于camera2实现的视频采集类
 *
 */
public class Camera2Capturer extends BaseCapturer
{

    private static final String TAG = "Camera2Capturer";

    /**
     * cameraThread is created only when the SurfaceTextureHelper provides no handler; otherwise
     * the helper's handler is shared and usingOwnThread stays false, which decides how
     * releaseCameraThread cleans up.
     */
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public boolean usingOwnThread = false;

    public CameraManager cameraManager;
    public CameraCharacteristics cameraCharacteristics;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder requestBuilder;
    public Surface surface;

    /**
     * Set by the first startCapture and cleared by stopCapture or a failed camera lookup;
     * getAndSet makes a repeated start do nothing until then.
     */
    public final AtomicBoolean cameraStarted = new AtomicBoolean();
    /**
     * switchLock guards switching between switchCamera, the posted switch runnable and both frame
     * paths; while switching is true, frames on both the ImageReader and the texture path are
     * dropped.
     */
    public final Object switchLock = new Object();
    public volatile boolean switching = false;
    public ImageReader imageReader;
    public int sensorOrientation;
    public CaptureFormat captureFormat;
    public String cameraId;
    public FrameCounter frameCounter;
    public FileChannel rawDumpChannel;
    public FileChannel i420DumpChannel;
    /**
     * Direct buffer for the I420 output, reused across frames and reallocated only when a frame
     * needs more room than its capacity.
     */
    public ByteBuffer yuvBuffer = null;
    /**
     * The frame rate last requested by the caller, kept apart from the range actually selected so
     * that changeCaptureFormat and switchCamera compare against and reapply the requested value.
     */
    public int captureFrameRate = 0;
    /**
     * Replaced in setCaptureFormat by the unit factor CaptureFormatSelector derives from the
     * device's fps ranges; createCaptureSession divides the selected range by it when it sets the
     * AE target range.
     */
    public int fpsDivisor = 1000;

    /**
     * currentZoom is an index into zoomRatios, and maxZoom is the largest valid index, set in
     * setupZoomRatios.
     */
    public int currentZoom;
    public int maxZoom;
    /**
     * Zoom ratios scaled by 100, so 100 means no zoom; set to null when the device reports a
     * maximum digital zoom below 1.
     */
    public ArrayList<Float> zoomRatios;
    public Rect activeArraySize;

    public boolean frontFacing = true;
    public boolean initialized = false;
    /**
     * Reset by openCamera, so that each newly opened camera reports onFirstFrameAvailable once,
     * from whichever frame path is active.
     */
    public boolean firstFrameReported = false;
    /**
     * Created lazily from the current characteristics by the first focus or metering tap and
     * dropped in stopCaptureInternal, so after a switch or restart it is rebuilt for the camera
     * then in use.
     */
    public MeteringHelper meteringHelper = null;

    public IVideoCapturer.VideoCapturerObserver observer;


    public Camera2Capturer(boolean useSurfaceTexture, boolean preferFrontCamera) {
        super(useSurfaceTexture, preferFrontCamera);
    }

    /**
     * Device callbacks run on cameraHandler because openCamera passes it; onOpened continues the
     * start sequence by building the capture session.
     */
    public final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback()
    {
        @Override
        public void onDisconnected(CameraDevice camera)
        {
            checkCameraThread();
            if (camera != null)
            {
                // cameraDevice is cleared before stopCaptureInternal runs, so that method does not
                // close the already closed device again while it releases the session, surface and
                // reader.
                camera.close();
                cameraDevice = null;
                stopCaptureInternal();
                if (eventListener != null)
                {
                    Trace.info(TAG, "Camera2 onDisconnected");
                    eventListener.onCameraDisconnected();
                }
            }
        }

        @Override
        public void onError(CameraDevice camera, int error)
        {
            checkCameraThread();
            if (camera != null)
            {
                // On an error the device is closed and dropped, but the session and reader are
                // left for stopCapture to release; the text comes from describeCameraError.
                camera.close();
                cameraDevice = null;
                if (eventListener != null)
                {
                    Trace.error(TAG, describeCameraError(error));
                    eventListener.onCameraError(describeCameraError(error));
                }
            }
        }

        @Override
        public void onOpened(CameraDevice camera)
        {
            checkCameraThread();
            if (camera != null)
            {
                // Stored before createCaptureSession, which reads cameraDevice to build the
                // request and the session.
                cameraDevice = camera;
                createCaptureSession();
                if (eventListener != null)
                {
                    Trace.info(TAG, "Camera2 onOpened");
                    eventListener.onCameraOpened(cameraId);
                }
            }
        }

        // 转换异常描述
        private String describeCameraError(int error)
        {
            // Maps the StateCallback error codes to readable text; an unknown code is reported
            // with its number.
            switch (error)
            {
                case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                    return "Camera device has encountered a fatal error.";
                case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                    return "Camera device could not be opened due to a device policy.";
                case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                    return "Camera device is in use already.";
                case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                    return "Camera service has encountered a fatal error.";
                case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                    return "Camera device could not be opened because" +
                            " there are too many other open camera devices.";
                default:
                    return "Unknown camera error: " + error;
            }
        }
    };


    public final CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback()
    {
        @Override
        public void onConfigureFailed(CameraCaptureSession session)
        {
            // A failed configuration is reported only to the event listener; the observer gets no
            // started callback from this path.
            checkCameraThread();
            Trace.error(TAG, "onConfigureFailed");
            if (eventListener != null)
            {
                eventListener.onCameraError("CameraCaptureSession.StateCallback ConfigureFailed");
            }
        }

        @Override
        public void onConfigured(CameraCaptureSession session)
        {
            checkCameraThread();
            // The session is stored first because applyRequestDefaults and setRepeatingRequest
            // both work through captureSession and the shared builder.
            captureSession = session;
            try
            {
                // Defaults (auto control mode, stabilization and the zoom ratio table) go into the
                // builder before its first repeating request, so the first frames already use
                // them.
                applyRequestDefaults();
                setRepeatingRequest();
                // A start counts as successful only once the repeating request has been accepted.
                notifyCapturerStarted(true);
            }
            catch (CameraAccessException | IllegalArgumentException | IllegalStateException e)
            {
                e.printStackTrace();
                if (eventListener != null)
                {
                    Trace.error(TAG, "Set request to camera failed");
                    eventListener.onCameraError("Set request to camera failed");
                }
                // On failure the observer still gets a started callback, with false, and a fresh
                // frame counter is created as on success.
                notifyCapturerStarted(false);
            }
        }
    };


    public final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback()
    {

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure)
        {
            checkCameraThread();
            // Shared by the repeating request and the one-shot focus trigger, so a failure from
            // either is reported the same way.
            Trace.error(TAG, "onCaptureFailed failure :" + failure.getReason());
            if (eventListener != null)
            {
                eventListener.onCameraError("CameraCaptureSession.CaptureCallback CaptureFailed");
            }
        }
    };


    public final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener()
    {
        @Override
        public void onImageAvailable(ImageReader reader)
        {
            // acquireLatestImage returns the newest frame and closes older queued ones, so with
            // the reader's limit of two images a slow consumer skips frames instead of stalling
            // the camera.
            Image image = reader.acquireLatestImage();
            if (image == null)
            {
                Trace.error(TAG, "failed to acquire Image from ImageReader");
                return;
            }
            // Frames that arrive while a switch is pending are discarded, so nothing from the old
            // camera is delivered after the switch starts. Each early return closes the image first.
            synchronized (switchLock)
            {
                if (switching)
                {
                    Trace.warn(TAG, "ByterBuffer: camera is switching ");
                    image.close();
                    return;
                }
            }

            if (eventListener != null && !firstFrameReported)
            {
                eventListener.onFirstFrameAvailable();
                firstFrameReported = true;
            }
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            long captureTimeNs = image.getTimestamp();

            Image.Plane[] planes = image.getPlanes();
            // Only three-plane YUV_420_888 images are converted; any other image is closed and
            // skipped.
            if (planes == null || (planes.length != 3))
            {
                image.close();
                return;
            }

            int strideY = image.getPlanes()[0].getRowStride();
            int strideU = image.getPlanes()[1].getRowStride();
            int strideV = image.getPlanes()[2].getRowStride();
            int pstrideU = image.getPlanes()[1].getPixelStride();
            int pstrideV = image.getPlanes()[2].getPixelStride();

            // The conversion takes a single pixel stride for both chroma planes, so an image whose
            // U and V strides differ is rejected. Example: strides 2 and 2 pass; 1 and 2 are
            // closed and skipped.
            if (pstrideU != pstrideV)
            {
                Trace.error(TAG, "two chrominance (UV) has different pixel stride U: " + pstrideU + " V:" + pstrideV);
                image.close();
                return;
            }
            // reuse the direct buffer while it is large enough
            int newCapacity = ImageSizeUtils.getBufferSize(1, imageWidth, imageHeight);
            // Example: after 1280x720 frames, a change to 640x480 keeps the larger buffer, and the
            // limit set below restricts what the observer reads to the size computed for 640x480.
            if (yuvBuffer == null || yuvBuffer.capacity() < newCapacity)
            {
                yuvBuffer = ByteBuffer.allocateDirect(newCapacity);
            }
            yuvBuffer.clear();
            // Converts from the three plane buffers, using their row strides and the shared chroma
            // pixel stride, into yuvBuffer at the image's width and height.
            YuvHelper.Android420ToI420(image.getPlanes()[0].getBuffer(),
                    strideY, image.getPlanes()[1].getBuffer(), strideU,
                    image.getPlanes()[2].getBuffer(), strideV, pstrideU, yuvBuffer,
                    imageWidth, imageHeight);

            // dump raw and converted frames for debugging
            if (EngineConfig.dumpVideoData)
            {
                // The dump runs before the rewind below because dumpFrameToFile moves yuvBuffer's
                // position while writing it out.
                dumpFrameToFile(image, yuvBuffer);

            }
            // Position back to 0 and limit at this frame's size, so remaining() equals newCapacity
            // and the observer reads exactly one frame even when the buffer is larger.
            yuvBuffer.rewind();
            yuvBuffer.limit(newCapacity);
            int byteLength = yuvBuffer.remaining();
            frameCounter.countFrame();
            if (observer != null)
            {
                // The observer gets the sensor orientation, the upper end of the selected rate
                // range divided by 1000, and SystemClock.elapsedRealtime in milliseconds as the
                // timestamp.
                observer.onByteBufferFrameCaptured(yuvBuffer, byteLength, imageWidth, imageHeight,
                        sensorOrientation, captureFormat.framerate.max / 1000, 1, SystemClock.elapsedRealtime(), frontFacing);
            }
            // Closing returns the image's slot to the reader; with only two slots, images left
            // open would stop further frames from arriving.
            image.close();


        }
    };


    @Override
    public void changeCaptureFormat(final int width, final int height, final int frameRate)
    {
        Trace.info(TAG, "changeCaptureFormat width: " + width + " heitht: " + height + " frameRate: " + frameRate);
        if (captureFormat != null)
        {
            // The comparison uses the size setCaptureFormat actually selected and the rate last
            // requested, so a request that was rounded to a different supported size does not
            // match and is refit, after which the camera is reopened.
            if (captureFormat.width == width && captureFormat.height == height)
            {
                if (captureFrameRate == frameRate)
                {
                    Trace.info(TAG, "same format alerady set to camera device");
                    return;
                }
            }
        }
        // The current format is reapplied only when the size or rate differs. The old session is
        // stopped on the camera thread, and the camera is reopened there after that stop.
        boolean changed = setCaptureFormat(width, height, frameRate);
        if (changed)
        {
            cameraHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    stopCaptureInternal();
                    openCamera();
                }
            });
        }

        Trace.info(TAG, "changeCaptureFormat end ");
    }

    @Override
    public int getCurrentZoom()
    {
        return currentZoom;
    }

    @Override
    public int getMaxZoom()
    {
        return maxZoom;
    }

    @Override
    public boolean hasMultipleCameras()
    {
        // Counts every id the camera manager lists, whatever its facing; an access error yields
        // false.
        boolean multipleCamers = false;
        try
        {
            String[] cameraIdList = cameraManager.getCameraIdList();
            if (cameraIdList.length > 1)
            {
                multipleCamers = true;
            }
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
        return multipleCamers;
    }

    @Override
    public void initialize(Context context, SurfaceTextureHelper surfaceTextureHelper, IVideoCapturer.VideoCapturerObserver observer)
    {
        Trace.info(TAG, "initialize");
        // A second call is ignored until stopCapture clears initialized, so the context, helper
        // and observer from the first call stay in place.
        if (initialized)
        {
            Trace.warn(TAG, "duplicate initialize");
            return;
        }
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        this.surfaceTextureHelper = surfaceTextureHelper;
        this.observer = observer;
        frontFacing = preferFrontCamera;
        // The camera thread is chosen only after surfaceTextureHelper is stored, because
        // setupCameraThread takes its handler when one is available.
        setupCameraThread();
        initialized = true;

        Trace.info(TAG, "initialize end");

    }

    @Override
    public int setFlash(final boolean enabled)
    {
        // Returns 2 when this camera has no flash unit, 1 when the runnable could not be posted,
        // and 0 once it is queued; a failure to send the request afterwards is only printed.
        // cameraCharacteristics must already be set by startCapture.
        if (!cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
        {
            return 2;
        }
        boolean post = cameraHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (enabled)
                    {
                        // Torch mode keeps the flash lit on every frame of the repeating request;
                        // resending the request is what applies the change.
                        requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);

                    }
                    else
                    {
                        requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                    }
                    setRepeatingRequest();
                }
                catch (CameraAccessException | IllegalArgumentException | IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        });
        if (!post)
        {
            return 1;
        }
        return 0;
    }


    @Override
    public void setFocusAreas(float x, float y)
    {
        if (meteringHelper == null)
        {
            meteringHelper = new MeteringHelper(cameraCharacteristics, context);
        }

        // The helper gets an area size of 200 for focus taps here and 300 in setMeteringAreas,
        // then maps the tap point to a rectangle in sensor coordinates taken from the current
        // characteristics.
        meteringHelper.setAreaSize(200);
        RectF rectF = meteringHelper.calculateTapArea(x, y);
        final Rect rect = meteringHelper.toSensorRect(rectF);
        cameraHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // AUTO focus mode is set so that the trigger below starts a focus scan on the
                // given region; the region's weight is left as DONT_CARE.
                MeteringRectangle afRegion = new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_DONT_CARE);
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{afRegion});
                // The START trigger goes out in one capture; the repeating request goes back to IDLE,
                // so focus is not restarted on every frame.
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                try
                {
                    // The one-shot capture carries the START trigger and uses the same callback
                    // and handler as the repeating request.
                    captureSession.capture(requestBuilder.build(), captureCallback, cameraHandler);
                    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                    setRepeatingRequest();
                }
                catch (CameraAccessException | IllegalArgumentException | IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void setMeteringAreas(float x, float y)
    {
        if (meteringHelper == null)
        {
            meteringHelper = new MeteringHelper(cameraCharacteristics, context);
        }
        meteringHelper.setAreaSize(300);
        RectF rectF = meteringHelper.calculateTapArea(x, y);
        Rect rect = meteringHelper.toSensorRect(rectF);

        // Weight 500 lies within MeteringRectangle's range of 0 to 1000, so the metering rectangle
        // is accepted by the camera.
        final MeteringRectangle meteringRectangle = new MeteringRectangle(rect, 500);
        cameraHandler.post(new Runnable()
        {
            @Override
            public void run()
            {

                // Only the AE regions change here and no trigger is sent; the new regions take
                // effect with the resent repeating request.
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{meteringRectangle});
                try
                {
                    setRepeatingRequest();
                }
                catch (CameraAccessException | IllegalArgumentException | IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setZoom(final int zoomLevel)
    {
        // Only negative levels are rejected on the calling thread; a level above maxZoom fails
        // later inside zoomRatios.get on the camera thread.
        if (zoomLevel < 0)
        {
            throw new RuntimeException();
        }
        if (cameraHandler != null)
        {
            cameraHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Without a session the request is dropped and currentZoom keeps its value.
                    if (captureSession != null)
                    {
                        // 倍率>1表示放大,  <1表示缩小
                        float zoomRatio = zoomRatios.get(zoomLevel) / 100;
                        Rect cropRegion = activeArraySize;
                        // The crop is centred, with half sizes equal to the active array size
                        // divided by twice the ratio. Example: a 4000x3000 array at level 99 with
                        // max zoom 4.0 gives ratio 4.0, half sizes 500 and 375, crop
                        // (1500,1125)-(2500,1875), a 1000x750 window; level 0 gives ratio 1.0 and
                        // the whole array.
                        final int cropWidth = (int) (activeArraySize.width() / (2.0 * zoomRatio));
                        final int cropHeight = (int) (activeArraySize.height() / (2.0 * zoomRatio));

                        int left = (activeArraySize.width() / 2) - cropWidth;
                        int right = (activeArraySize.width() / 2) + cropWidth;
                        int top = (activeArraySize.height() / 2) - cropHeight;
                        int bottom = (activeArraySize.height() / 2) + cropHeight;

                        cropRegion = new Rect(left, top, right, bottom);
                        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
                        try
                        {
                            setRepeatingRequest();
                        }
                        catch (CameraAccessException | IllegalArgumentException | IllegalStateException e)
                        {
                            e.printStackTrace();
                            Trace.error(TAG, "setZoom failed: " + e.getMessage());
                            return;
                        }
                        // currentZoom changes only after the request is accepted, so a failed zoom
                        // leaves getCurrentZoom reporting the previous level.
                        currentZoom = zoomLevel;
                    }
                }
            });
        }
    }

    @Override
    public void startCapture(int width, int height, int fps)
    {
        Trace.info(TAG, "startCapture");
        // initialize supplies the camera manager and the handler every later step uses, so
        // starting without it throws.
        if (!initialized)
        {
            throw new IllegalStateException("startCapture called in uninitialized state");
        }
        // The started flag is set atomically before any work is done, so a second concurrent start
        // returns at once. The flag is reset if the camera lookup below fails.
        if (cameraStarted.getAndSet(true))
        {
            Trace.error(TAG, "Camera has already been started,pls stop camera before start camera again");
            return;
        }
        try
        {
            // 通过FACING来决定使用的摄像头的ID
            for (String id : cameraManager.getCameraIdList())
            {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // cameraId and the characteristics are assigned before the facing test, so when no
                // camera matches, the last listed one is used and frontFacing keeps its earlier
                // value. Example: preferring the back camera with ids 0 (front) and 1 (back) stops
                // at 1.
                cameraId = id;
                cameraCharacteristics = characteristics;
                if (preferFrontCamera)
                {
                    if (facing.equals(CameraCharacteristics.LENS_FACING_FRONT))
                    {
                        frontFacing = true;
                        break;
                    }
                }
                else
                {
                    if (!facing.equals(CameraCharacteristics.LENS_FACING_FRONT))
                    {
                        frontFacing = false;
                        break;
                    }
                }
            }
        }
        catch (SecurityException | CameraAccessException e)
        {
            e.printStackTrace();
            Trace.error(TAG, "getCamera characteristics failed");
            cameraStarted.set(false);
            return;
        }

        // Orientation and active array size are read for the chosen camera; frame delivery and
        // zoom cropping use them.
        sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // 记录矩形的基准,用于缩放比例计算
        activeArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // The result is not checked; if the camera reports no ranges or sizes, captureFormat keeps
        // its earlier value, and when it is still null the session setup falls back to a 640x480
        // default.
        setCaptureFormat(width, height, fps);

        // openCamera is asynchronous: the result arrives in deviceStateCallback on the camera
        // thread, and onCapturerStarted is reported only after the session is configured.
        openCamera();
        Trace.info(TAG, "startCapture end");
    }

    @Override
    public void stopCapture() throws InterruptedException
    {
        Trace.info(TAG, "stopCapture");
        // 在摄像头线程执行停止摄像头操作,执行结束才会返回
        final CountDownLatch latch = new CountDownLatch(1);
        cameraHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                stopCaptureInternal();
                latch.countDown();
            }
        });

        // A timeout is reported as a camera error, and the latch is then awaited again through
        // ThreadUtils.awaitUninterruptibly before the camera thread is released.
        if (!latch.await(3, TimeUnit.SECONDS))
        {
            Trace.error(TAG, "Camera stop timeout");
            if (eventListener != null)
            {
                eventListener.onCameraError("Camera stop timeout");
            }
        }
        ThreadUtils.awaitUninterruptibly(latch);
        // The thread is released only after stopCaptureInternal has counted down the latch, since
        // that teardown runs on this thread.
        releaseCameraThread();
        if (EngineConfig.dumpVideoData)
        {
            try
            {
                if (rawDumpChannel != null)
                {
                    rawDumpChannel.close();
                }
                if (i420DumpChannel != null)
                {
                    i420DumpChannel.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // After cleanup the started flag and initialized are both cleared, so the next use needs
        // initialize before startCapture.
        cameraStarted.compareAndSet(true, false);
        notifyCapturerStopped();
        initialized = false;
        Trace.info(TAG, "stopCapture end");

    }

    @Override
    public int switchCamera()
    {
        Trace.info(TAG, "switchCamera");
        // Only one switch runs at a time; a call made while a switch is pending returns 0 without
        // doing anything, and every other outcome returns 0 as well.
        synchronized (switchLock)
        {
            if (switching)
            {
                Trace.warn(TAG, "Ignoring camera switch request.");
                return 0;
            }
            switching = true;
        }
        if (!selectNextCamera())
        {
            Trace.error(TAG, "switchCameraId failed ");
            switching = false;
            return 0;
        }
        //捕获参数不为空就尝试设置,失败的话按原参数不变
        if (captureFormat != null)
        {
            // Refits the current size and the requested rate to the new camera's supported sizes
            // and ranges before that camera is opened.
            setCaptureFormat(captureFormat.width, captureFormat.height, captureFrameRate);

        }

        // Teardown and reopening run on the camera thread; switching is cleared there once
        // openCamera has been called, while the new device opens later through
        // deviceStateCallback.
        cameraHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                switchCaptureInternal();
                synchronized (switchLock)
                {
                    switching = false;
                }

            }
        });
        Trace.info(TAG, "switchCamera end");
        return 0;
    }


    /**
     * Releases, in order, the session, the surface, the texture listener, the image reader and the
     * device. Each field is nulled, so a second call, for example from onDisconnected and then
     * stopCapture, skips what is already gone.
     */
    private void stopCaptureInternal()
    {
        Trace.info(TAG, "stopCaptureInternal ");
        checkCameraThread();
        if (captureSession != null)
        {
            captureSession.close();
            captureSession = null;
        }
        if (surface != null)
        {
            surface.release();
            surface = null;
        }


        if (surfaceTextureHelper != null)
        {
            surfaceTextureHelper.returnTextureFrame();
            surfaceTextureHelper.stopListening();
        }
        if (imageReader != null)
        {
            // The listener is removed before closing, so no further image callbacks arrive for
            // this reader.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }

        if (cameraDevice != null)
        {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (meteringHelper != null)
        {
            meteringHelper = null;
        }

        Trace.info(TAG, "stopCaptureInternal end");


    }


    /**
     * Moves cyclically through the manager's id list. Example: ids 0,1,2 with the current id 2
     * give (2+1)%3 = 0; an id not in the list gives index -1+1 = 0, the first id. With fewer than
     * two cameras it reports a switch error and returns false with cameraId unchanged.
     */
    private boolean selectNextCamera()
    {

        try
        {
            String[] ids = cameraManager.getCameraIdList();
            if (ids.length < 2)
            {
                Trace.error(TAG, "can not switch Camera, CameraDevices Num:" + ids.length);
                if (errorListener != null)
                {
                    errorListener.onCameraSwitchError("No camera to switch to.");
                }
                return false;
            }
            cameraId = ids[(Arrays.asList(ids).indexOf(cameraId) + 1) % ids.length];
            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

            Trace.info(TAG, "switch to Camera ID:" + cameraId);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
            return false;
        }

        // Orientation, the crop base and facing are refreshed for the new camera before it is
        // opened.
        sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        activeArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).equals(CameraCharacteristics.LENS_FACING_FRONT))
        {
            frontFacing = true;
        }
        else
        {
            frontFacing = false;
        }


        return true;
    }

    /**
     * Called from onConfigured on the camera thread, before the first repeating request, with
     * requestBuilder already created for this session.
     */
    private void applyRequestDefaults()
    {
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        applyStabilization();
        setupZoomRatios();
    }

    private void applyStabilization()
    {
        // Optical stabilization is preferred and turns video stabilization off; the software
        // fallback below turns optical off, so at most one of the two is requested.
        int[] availableOpticalStabilization = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        if (availableOpticalStabilization != null)
        {
            for (int mode : availableOpticalStabilization)
            {
                if (mode == CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON)
                {
                    requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON);
                    requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                    Trace.info(TAG, "Using optical stabilization.");
                    return;
                }
            }
        }
        // If no optical mode is available, try software.
        int[] availableVideoStabilization = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        for (int mode : availableVideoStabilization)
        {
            if (mode == CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON)
            {
                requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                Trace.info(TAG, "Using video stabilization.");
                return;
            }
        }
        Trace.warn(TAG, "Stabilization not available.");
    }


    /**
     * Builds 100 entries running from 100 (no zoom) to the maximum digital zoom times 100, with 98
     * evenly spaced steps in between. Example: max 4.0 gives 400, step 3, entries 100, 103, ...,
     * 394, 400, and a maxZoom index of 99.
     */
    private void setupZoomRatios()
    {
        float maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom >= 1.0F)
        {
            maxZoom *= 100F;
            float ratioDif = maxZoom - 100F;
            float ratio = ratioDif / 100F;
            zoomRatios = new ArrayList<>();
            zoomRatios.add(100F);
            for (int i = 1; i < 99; i++)
                zoomRatios.add(ratio * i + 100F);

            zoomRatios.add(maxZoom);
            // The local maxZoom shadows the field; the field receives the last index of the table,
            // not the ratio.
            this.maxZoom = zoomRatios.size() - 1;
        }
        else
        {
            zoomRatios = null;
        }
    }


    /**
     * Rebuilds the request from the shared builder, so every earlier set call (flash, crop,
     * regions, trigger state) is carried into the new repeating request; a configured
     * captureSession must exist.
     */
    private void setRepeatingRequest() throws CameraAccessException, IllegalStateException, IllegalArgumentException
    {
        captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, cameraHandler);
    }

    private void setupCameraThread()
    {
        // With a helper handler, camera callbacks run on the helper's thread; otherwise a
        // dedicated thread is started and owned by this capturer.
        if (surfaceTextureHelper == null || surfaceTextureHelper.getHandler() == null)
        {
            Trace.error(TAG, "failed to get handler from SurfaceTextureHelper");
            cameraThread = new HandlerThread("Camera2Background");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
            usingOwnThread = true;
        }
        else
        {
            cameraHandler = surfaceTextureHelper.getHandler();
            usingOwnThread = false;
        }


    }


    private void releaseCameraThread()
    {
        // quitSafely lets messages already due run before the looper stops, and join waits for the
        // thread to end; thread and handler are nulled only after join returns. On a shared
        // handler only callbacks and messages tokened with this capturer are removed, and that
        // thread keeps running.
        if (usingOwnThread && cameraThread != null)
        {
            cameraThread.quitSafely();
            try
            {
                cameraThread.join();
                cameraThread = null;
                cameraHandler = null;
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Trace.info(TAG, "remove all callbacks and messages from camera thread");
            cameraHandler.removeCallbacksAndMessages(this);
        }

    }


    private void createCaptureSession()
    {
        try
        {
            // The builder is created fresh for each opened device, so flash, zoom and region
            // settings from an earlier session are not carried over.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            if (useSurfaceTexture)
            {
                startTextureCapture();
                // The helper's SurfaceTexture is wrapped as the target surface; its buffer size
                // was set in startTextureCapture.
                surface = new Surface(surfaceTextureHelper.getSurfaceTexture());
            }
            else
            {
                startImageReaderCapture();
                surface = imageReader.getSurface();
            }
            requestBuilder.addTarget(surface);
            // The AE target range is the selected format's range divided by fpsDivisor, the factor
            // setCaptureFormat derived from the device's ranges.
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<Integer>(captureFormat.framerate.min / fpsDivisor, captureFormat.framerate.max / fpsDivisor));
            // Session creation is asynchronous and continues in sessionStateCallback on
            // cameraHandler.
            cameraDevice.createCaptureSession(Arrays.asList(surface), sessionStateCallback, cameraHandler);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
            // An access error here reports a failed start to the observer, which also resets the
            // frame counter.
            notifyCapturerStarted(false);
        }
    }

    private void startTextureCapture()
    {

        if (surfaceTextureHelper == null)
        {
            Trace.error(TAG, "SurfaceTextureHelper is null");
            return;
        }
        if (captureFormat == null)
        {
            Trace.error(TAG, "capture config not set, will use default capture config for SurfaceTexture");
            captureFormat = new CaptureFormat("Camera2", 640, 480, 0, 30);
        }
        // 设置SurfaceTexture的Buffer大小,否则默认的大小跟选择的Camera硬件相关,也可以在SurfaceTexture设置时设置
        surfaceTextureHelper.setTextureSize(captureFormat.width, captureFormat.height);
        surfaceTextureHelper.startListening((oesTextureId, transformMatrix, timestampNs) ->
        {
            // The frame is latched before the switching check, and a dropped frame is handed back
            // with returnTextureFrame.
            surfaceTextureHelper.updateTexImage();
            synchronized (switchLock)
            {
                if (switching)
                {
                    surfaceTextureHelper.returnTextureFrame();
                    Trace.warn(TAG, "Texture : camera is switching ");
                    return;
                }
            }

            if (eventListener != null && !firstFrameReported)
            {
                eventListener.onFirstFrameAvailable();
                firstFrameReported = true;
            }
            // The transform matrix is rotated through RenderCommon before delivery, and the frame
            // is sent at the selected format's width and height.
            float[] rotatedTransfromMatrix = RenderCommon.rotateTextureMatrix(transformMatrix, 270);
            frameCounter.countFrame();
            if (observer != null)
            {
                observer.onTextureFrameCaptured(captureFormat.width, captureFormat.height, oesTextureId, rotatedTransfromMatrix,
                        sensorOrientation, captureFormat.framerate.max / 1000, SystemClock.elapsedRealtime(), frontFacing);
            }
        });

    }

    private void startImageReaderCapture()
    {
        // 软解方式:设置SurfaceReader,可用于获取帧数据
        checkCameraThread();
        if (captureFormat == null)
        {
            Trace.error(TAG, "capture config not set, will use default capture config for ImageReader");
            captureFormat = new CaptureFormat("Camera2", 640, 480, 0, 30);
        }

        // YUV_420_888 at the selected size with at most two images held at once; its callbacks are
        // delivered on cameraHandler.
        imageReader = ImageReader.newInstance(captureFormat.width, captureFormat.height, ImageFormat.YUV_420_888, 2);
        if (imageReader == null)
        {
            Trace.error(TAG, "create ImageReader Failed");
            return;
        }
        imageReader.setOnImageAvailableListener(imageAvailableListener, cameraHandler);
    }


    private void checkCameraThread()
    {
        // Compares the current thread with the looper thread behind cameraHandler, so it also
        // works when that handler belongs to the SurfaceTextureHelper.
        if (Thread.currentThread() != cameraHandler.getLooper().getThread())
        {
            throw new IllegalStateException("Wrong thread");
        }
    }

    private void switchCaptureInternal()
    {
        Trace.info(TAG, "switchCaptureInternal ");
        checkCameraThread();
        // Stop runs before open on the same thread, so the old device and session are closed
        // before the newly selected cameraId is opened.
        stopCaptureInternal();
        openCamera();
        Trace.info(TAG, "switchCaptureInternal end");
    }

    /**
     * Levels outside the five handled cases stay "Unknown"; CameraAccessException is an
     * AndroidException, so access errors are logged instead of thrown.
     */
    public void logHardwareLevel(String cameraId)
    {
        if (cameraManager == null)
        {
            Trace.error(TAG, "CameraManager is null");
            return;
        }
        try
        {
            CameraCharacteristics characteristics
                    = cameraManager.getCameraCharacteristics(cameraId);

            int deviceLevel
                    = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            String deviceLevelName = "Unknown";
            switch (deviceLevel)
            {
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                {
                    deviceLevelName = "LIMITED:" + "device represents the baseline feature set";
                    break;
                }
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                {
                    deviceLevelName = "FULL:" + "device is capable of supporting advanced imaging applications.";
                    break;
                }
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                {
                    deviceLevelName = "LEGACY:" + "device has very limited capabilities";
                    break;
                }
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                {
                    deviceLevelName = "LEVEL_3:" + "device is capable of YUV reprocessing and RAW data capture,in addition to FULL-Level";
                    break;
                }
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:

                    deviceLevelName = "EXTERNAL:" + "device identical to a LIMITED level device,which is backed by an external camera";
                    break;
            }
            // Log the hardware level
            Trace.info(TAG, "android sdk version:" + Build.VERSION.SDK_INT + " Camera2 support level:" + deviceLevelName);
        }
        catch (AndroidException e)
        {
            Trace.error(TAG, "Camera access exception: " + e);
        }

    }

    /**
     * Each start, successful or not, stops any previous frame counter and creates a new one tied
     * to the event listener before the observer is told.
     */
    private void notifyCapturerStarted(boolean success)
    {
        if (frameCounter != null)
        {
            frameCounter.stop();
        }
        frameCounter = new FrameCounter(eventListener);
        if (observer != null)
        {
            observer.onCapturerStarted(success);
        }

    }

    private void openCamera()
    {
        try
        {
            // Cleared before each open so that the first frame of the new camera is reported
            // again.
            firstFrameReported = false;
            cameraManager.openCamera(cameraId, deviceStateCallback, cameraHandler);
        }
        catch (SecurityException | CameraAccessException e)
        {
            e.printStackTrace();
            if (eventListener != null)
            {
                eventListener.onCameraError("Camera2 openCamera failed");
            }
        }
    }

    /**
     * The counter is stopped and dropped before the observer hears of the stop, so no counting
     * continues after onCapturerStopped.
     */
    private void notifyCapturerStopped()
    {
        if (frameCounter != null)
        {
            frameCounter.stop();
            frameCounter = null;
        }
        if (observer != null)
        {
            observer.onCapturerStopped();
        }


    }

    private boolean setCaptureFormat(int width, int height, int captureFrameRate)
    {

        // Logs the hardware level, stores the requested rate, converts the device's fps ranges
        // with the derived unit factor, lists supported sizes, then picks the closest range and
        // size. Returns false and keeps the previous captureFormat when either list is empty.
        logHardwareLevel(cameraId);
        this.captureFrameRate = captureFrameRate;
        Range[] ranges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        fpsDivisor = CaptureFormatSelector.getFpsUnitFactor(ranges);
        List<CaptureFormat.FpsRange> fpsRanges = CaptureFormatSelector.convertFpsRanges(ranges, fpsDivisor);
        List<Size> supportedSizes = CaptureFormatSelector.getSupportedSizes(cameraCharacteristics);
        if (fpsRanges.isEmpty() || supportedSizes.isEmpty())
        {
            Trace.error(TAG, "No supported capture formats.");
            return false;
        }


        CaptureFormat.FpsRange bestRange = CaptureFormatUtils.getClosestFpsRange(fpsRanges, this.captureFrameRate);
        Size bestSize = CaptureFormatUtils.getClosestSize(supportedSizes, width, height);
        // The stored format holds the closest supported size, which may differ from the requested
        // width and height.
        captureFormat = new CaptureFormat("Camera2", bestSize.getWidth(), bestSize.getHeight(), bestRange);

        Trace.info(TAG, "set captureFormat to width: " + captureFormat.width + " height: " + captureFormat.height + " fps: " + captureFormat.framerate.toString());
        return true;
    }

    private void dumpFrameToFile(Image image, ByteBuffer byteBuff)
    {
        if (image == null || byteBuff == null)
        {
            Trace.error(TAG, "data to be dump is null");
            return;
        }
        // Dump files are opened once in the app's external files directory and stay open, so
        // frames keep appending until stopCapture closes the channels.
        if (rawDumpChannel == null)
        {
            try
            {
                FileOutputStream fosRaw = new FileOutputStream(new File(context.getExternalFilesDir(null), "rawCaptured.yuv"));
                rawDumpChannel = fosRaw.getChannel();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            // The raw planes are written one after another as the reader delivered them, row
            // padding included; this runs after the conversion, so advancing the plane buffers
            // does not affect it.
            rawDumpChannel.write(image.getPlanes()[0].getBuffer());
            rawDumpChannel.write(image.getPlanes()[1].getBuffer());
            rawDumpChannel.write(image.getPlanes()[2].getBuffer());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (i420DumpChannel == null)
        {
            try
            {
                FileOutputStream fosI420 = new FileOutputStream(new File(context.getExternalFilesDir(null), "AndroidI420ToI420.yuv"));
                i420DumpChannel = fosI420.getChannel();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        if (yuvBuffer != null)
        {
            try
            {
                // Rewound so the converted buffer is written from its start up to the current
                // limit; this leaves the position at the limit, which the caller resets
                // afterwards.
                yuvBuffer.rewind();
                i420DumpChannel.write(yuvBuffer);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
