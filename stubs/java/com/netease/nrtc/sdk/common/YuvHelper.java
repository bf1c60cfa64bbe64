package com.netease.nrtc.sdk.common;

import java.nio.ByteBuffer;

/** Stand-in for the NetEase RTC SDK (nrtc, not served; its native libyuv conversion): copies Android's YUV_420_888 planes into packed I420. */
public class YuvHelper {

    /** Writes width*height luma bytes, then the U and V planes at quarter size, into dst from its position on. */
    public static void Android420ToI420(ByteBuffer srcY, int strideY, ByteBuffer srcU, int strideU, ByteBuffer srcV, int strideV,
                                        int pixelStrideUV, ByteBuffer dst, int width, int height) {
        copyPlane(srcY, strideY, 1, dst, width, height);
        copyPlane(srcU, strideU, pixelStrideUV, dst, (width + 1) / 2, (height + 1) / 2);
        copyPlane(srcV, strideV, pixelStrideUV, dst, (width + 1) / 2, (height + 1) / 2);
    }

    private static void copyPlane(ByteBuffer src, int rowStride, int pixelStride, ByteBuffer dst, int width, int height) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                dst.put(src.get(row * rowStride + col * pixelStride));
            }
        }
    }
}
