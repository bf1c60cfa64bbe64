/*
 * Builds a sender and a receiver and connects them through the sender's packet callback, which
 * copies each packet into the receiver. A TestCapturer feeds thirty frames from the same buffer
 * into the sender. After each frame, the sender's looper runs its queued work and the main
 * looper's clock advances one frame interval. Once the receiver has rendered as many frames as
 * packets were sent, its stats are printed and both ends are disposed.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.nrtc.VideoPipelineTest.TestCapturer;
import com.netease.nrtc.base.buffer.FrameBuffer;
import com.netease.nrtc.video.DecodedFrame;
import com.netease.nrtc.video.common.VideoListener;
import com.netease.nrtc.video.core.VideoStats;
import com.netease.nrtc.video.receiver.VideoReceiver;
import com.netease.nrtc.video.receiver.VideoSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import testsupport.Wait;

/** README example of the video pipeline: an app's capturer feeds a sender, whose packets feed a receiver. */
@RunWith(RobolectricTestRunner.class)
public class VideoExample {

    @Test
    public void senderToReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        VideoReceiver receiver = new VideoReceiver(context, null, new FrameBuffer<>(DecodedFrame::new), new VideoListener() {
        }, 1L, 2);
        // Both flags are set before any packet arrives, so incoming frames are decoded and
        // rendered rather than dropped.
        receiver.setReceiving(true);
        receiver.setRendering(true);
        // A one-element array gives the lambda a counter it can change, since captured locals must
        // be effectively final.
        int[] packets = {0};
        VideoSender sender = VideoSender.create(context, (data, length, flags) -> {
            // The post-increment hands the receiver ids starting at 0, so the line printed after
            // it counts from 1. Arrays.copyOf keeps only the first length bytes, giving the
            // receiver its own copy.
            receiver.onFrameReceived(packets[0]++, Arrays.copyOf(data, length), length, true);
            System.out.println("packet " + packets[0] + ": " + length + " bytes" + (flags == 2 ? ", key frame" : ""));
        }, new VideoListener() {
        });
        // The capturer is set before start(), so its observer is in place when frames are pushed
        // through it below.
        TestCapturer source = new TestCapturer();
        sender.setCapturer(source);
        sender.setSendingEnabled(true);
        sender.setPublishEnabled(true);
        sender.start(640, 480, 15);
        // Same 4:2:0 size as the capture size: 640 × 480 × 3 / 2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 1000 / 15 is integer division, 66 ms per step, so thirty steps advance the main looper's
        // clock by 1980 ms.
        for (int i = 0; i < 30; i++) {
            source.observer.onByteBufferFrameCaptured(frame, frame.length, 640, 480, 0, 15, 13, i, false);
            shadowOf(sender.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 15));
        }
        // Waits until every sent packet has been rendered; the wait result is not asserted, so the
        // stats are printed even after a timeout.
        Wait.until(() -> receiver.getStats().renderedFrames == packets[0]);
        VideoStats stats = receiver.getStats();
        System.out.println("receiver: " + stats.receivedFrames + " received, " + stats.renderedFrames + " decoded, "
                + stats.width + "x" + stats.height);
        // Both ends are disposed once the stats have been read.
        sender.dispose();
        receiver.dispose();
    }
}
