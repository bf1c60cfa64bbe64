package com.netease.nrtc.video.camera2;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;

import com.netease.nrtc.base.Size;
import com.netease.nrtc.video.capture.CaptureFormat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): reads a Camera2 camera's frame rates and YUV sizes. */
public class CaptureFormatSelector {

    /** Cameras give frame rates in whole frames (factor 1000 to thousandths) or already in thousandths (factor 1). */
    public static int getFpsUnitFactor(Range<Integer>[] ranges) {
        if (ranges == null || ranges.length == 0) {
            return 1000;
        }
        return ranges[0].getUpper() < 1000 ? 1000 : 1;
    }

    public static List<CaptureFormat.FpsRange> convertFpsRanges(Range<Integer>[] ranges, int unitFactor) {
        List<CaptureFormat.FpsRange> result = new ArrayList<>();
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                result.add(new CaptureFormat.FpsRange(range.getLower() * unitFactor, range.getUpper() * unitFactor));
            }
        }
        return result;
    }

    /** The sizes the camera can put out as YUV_420_888, which the ImageReader takes. */
    public static List<Size> getSupportedSizes(CameraCharacteristics characteristics) {
        List<Size> result = new ArrayList<>();
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        android.util.Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888);
        if (sizes != null) {
            for (android.util.Size size : sizes) {
                result.add(new Size(size.getWidth(), size.getHeight()));
            }
        }
        return result;
    }
}
