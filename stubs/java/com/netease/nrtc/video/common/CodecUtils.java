package com.netease.nrtc.video.common;

import android.content.Context;

import com.netease.nrtc.video.codec.CodecType;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): picks the encoder and decoder, hardware while it is allowed. */
public class CodecUtils {

    private static volatile boolean hardwareEncodeSupported = true;
    private static volatile boolean hardwareEncodeEnabled = true;
    private static volatile boolean hardwareDecoderAllowed = true;
    private static volatile boolean hardwareCodecAllowed = true;

    /** H265 when asked for and extended encoders are on, else hardware H264 while it may be used, else software H264. */
    public static int selectEncoder(Context context, int codecFormat, int width, int height, boolean extendedEncoderEnabled) {
        if (codecFormat == CodecType.H265 && extendedEncoderEnabled) {
            return CodecType.H265;
        }
        if (hardwareEncodeSupported && hardwareEncodeEnabled && hardwareCodecAllowed) {
            return CodecType.H264_HARDWARE;
        }
        return CodecType.H264;
    }

    public static boolean isHardwareEncoder(int encoderType) {
        return encoderType == CodecType.H264_HARDWARE;
    }

    /** H264 baseline. */
    public static int getEncoderProfile() {
        return 66;
    }

    /** 1 up to QCIF, 2 up to CIF, 3 up to VGA, 4 up to 720p, 5 above. */
    public static int getSizeLevel(int width, int height) {
        int pixels = width * height;
        if (pixels <= 176 * 144) {
            return 1;
        } else if (pixels <= 352 * 288) {
            return 2;
        } else if (pixels <= 640 * 480) {
            return 3;
        } else if (pixels <= 1280 * 720) {
            return 4;
        }
        return 5;
    }

    public static void setHardwareEncodeSupported(boolean supported) {
        hardwareEncodeSupported = supported;
    }

    public static void setHardwareEncodeEnabled(boolean enabled) {
        hardwareEncodeEnabled = enabled;
    }

    public static boolean isHardware(int decoderType) {
        return decoderType == CodecType.H264_HARDWARE;
    }

    /** The stream's own type for H265, else hardware H264 while it may be used, else software H264. */
    public static int selectDecoderType(int codecType, int width, int height) {
        if (codecType == CodecType.H265) {
            return CodecType.H265;
        }
        return hardwareDecoderAllowed && hardwareCodecAllowed ? CodecType.H264_HARDWARE : CodecType.H264;
    }

    public static void setHardwareDecoderAllowed(boolean allowed) {
        hardwareDecoderAllowed = allowed;
    }

    public static void setHardwareCodecAllowed(boolean allowed) {
        hardwareCodecAllowed = allowed;
    }
}
