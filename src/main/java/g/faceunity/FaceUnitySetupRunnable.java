/*
 * Runs FaceUnityCore setup on whichever thread executes it, then counts down the latch so a
 * waiting caller knows setup has finished.
 */
package g.faceunity;

import java.util.concurrent.CountDownLatch;

public class FaceUnitySetupRunnable implements Runnable {
    public final FaceUnityCore faceUnity;
    public final CountDownLatch latch;

    public FaceUnitySetupRunnable(FaceUnityCore faceUnity, CountDownLatch latch) {
        this.faceUnity = faceUnity;
        this.latch = latch;
    }

    @Override
    public void run() {
        FaceUnityCore.setup(faceUnity);

        latch.countDown();
    }
}
