package com.netease.nrtc.util.image;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.nrtc.base.Size;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): frame sizes, crops and display rotation. */
public class ImageSizeUtils {

    /** How a renderer fits a frame into its view. */
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }

    /** 0 fits, 1 fills, 2 balances; anything else fits. */
    public static ScalingType toScalingType(int scalingType) {
        switch (scalingType) {
            case 1:
                return ScalingType.SCALE_ASPECT_FILL;
            case 2:
                return ScalingType.SCALE_ASPECT_BALANCED;
            default:
                return ScalingType.SCALE_ASPECT_FIT;
        }
    }

    /** The default display's rotation in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The centred crop of a width x height frame for a fixed ratio: 0 keeps the frame, 1 is 1:1, 2 is 4:3 and 3 is 16:9, with
     * the long side along the frame's long side.
     */
    public static Size getCropSize(int width, int height, int cropRatio) {
        float ratio;
        switch (cropRatio) {
            case 1:
                ratio = 1f;
                break;
            case 2:
                ratio = 4f / 3f;
                break;
            case 3:
                ratio = 16f / 9f;
                break;
            default:
                return new Size(width, height);
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        if (longSide > shortSide * ratio) {
            longSide = (int) (shortSide * ratio);
        } else {
            shortSide = (int) (longSide / ratio);
        }
        return width >= height ? new Size(longSide, shortSide) : new Size(shortSide, longSide);
    }

    /** Bytes of a frame: the 4:2:0 formats (1 and 13) take 12 bits a pixel; other formats are unknown (-1). */
    public static int getBufferSize(int format, int width, int height) {
        if (format != 1 && format != 13) {
            return -1;
        }
        return width * height * 3 / 2;
    }
}
