package com.netease.nrtc.video.capture;

import com.netease.nrtc.base.Size;

import java.util.List;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): picks the camera's format nearest to the one asked for. */
public class CaptureFormatUtils {

    /** The range whose top is nearest fps, the lower bottom on a tie. */
    public static CaptureFormat.FpsRange getClosestFpsRange(List<CaptureFormat.FpsRange> ranges, int fps) {
        CaptureFormat.FpsRange best = null;
        for (CaptureFormat.FpsRange range : ranges) {
            if (best == null) {
                best = range;
                continue;
            }
            int distance = Math.abs(range.max - fps * 1000);
            int bestDistance = Math.abs(best.max - fps * 1000);
            if (distance < bestDistance || (distance == bestDistance && range.min < best.min)) {
                best = range;
            }
        }
        return best;
    }

    /** The size nearest width x height, by the sum of both differences. */
    public static Size getClosestSize(List<Size> sizes, int width, int height) {
        Size best = null;
        for (Size size : sizes) {
            if (best == null || Math.abs(size.getWidth() - width) + Math.abs(size.getHeight() - height)
                    < Math.abs(best.getWidth() - width) + Math.abs(best.getHeight() - height)) {
                best = size;
            }
        }
        return best;
    }
}
