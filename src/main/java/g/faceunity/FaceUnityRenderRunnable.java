/*
 * Renders one frame in place in the byte array through the FaceUnity native wrapper, then counts
 * down the latch so the waiting thread can use the rendered buffer. It first reconciles the frame
 * size stored on the shared FaceUnityCore, then refreshes items, parameters and state before the
 * I420 or NV21 renderer is called.
 */
package g.faceunity;

import com.faceunity.wrapper.faceunity;

import java.util.concurrent.CountDownLatch;

public class FaceUnityRenderRunnable implements Runnable {
    public final FaceUnityCore faceUnity;
    public final int width;
    public final int height;
    public final FaceUnityCore.ImageFormat format;
    public final byte[] data;
    public final CountDownLatch latch;

    public FaceUnityRenderRunnable(FaceUnityCore faceUnity, int width, int height, FaceUnityCore.ImageFormat format, byte[] data, CountDownLatch latch) {
        this.faceUnity = faceUnity;
        this.width = width;
        this.height = height;
        this.format = format;
        this.data = data;
        this.latch = latch;
    }

    @Override
    public void run() {
        // A stored width of 0 means no size yet, so it is only recorded. Example: a first 1280x720
        // frame just stores the size, while a later 640x480 frame stores it, reruns setup and
        // notifies the size change.
        if (FaceUnityCore.getWidth(faceUnity) == 0) {
            FaceUnityCore.setWidth(faceUnity, width);
            FaceUnityCore.setHeight(faceUnity, height);
        } else if (FaceUnityCore.getWidth(faceUnity) != width
                || FaceUnityCore.getHeight(faceUnity) != height) {
            // Frame size changed: store the new size and set up again
            FaceUnityCore.setWidth(faceUnity, width);
            FaceUnityCore.setHeight(faceUnity, height);

            FaceUnityCore.setup(faceUnity);
            FaceUnityCore.onSizeChanged(faceUnity);
        }

        FaceUnityCore.updateItems(faceUnity);
        FaceUnityCore.updateParams(faceUnity);
        FaceUnityCore.updateState(faceUnity);

        // Any format other than I420 is passed to the NV21 renderer.
        if (format == FaceUnityCore.ImageFormat.I420) {
            faceunity.fuRenderToI420Image(data,
                    width,
                    height,
                    FaceUnityCore.getFrameId(faceUnity),
                    FaceUnityCore.getItems());
        } else {
            faceunity.fuRenderToNV21Image(data,
                    width,
                    height,
                    FaceUnityCore.getFrameId(faceUnity),
                    FaceUnityCore.getItems());
        }
        latch.countDown();
    }
}
