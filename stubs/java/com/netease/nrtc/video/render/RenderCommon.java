package com.netease.nrtc.video.render;

import android.opengl.Matrix;

/** Stand-in for the NetEase RTC SDK (nrtc, not served): 4x4 texture matrix helpers, column-major as in OpenGL. */
public class RenderCommon {

    public static float[] multiplyMatrices(float[] a, float[] b) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, a, 0, b, 0);
        return result;
    }

    /** Mirrors texture x around its centre. */
    public static float[] horizontalFlipMatrix() {
        return new float[]{-1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1};
    }

    /** Turns the texture by degrees around its centre, then applies matrix. */
    public static float[] rotateTextureMatrix(float[] matrix, float degrees) {
        float[] rotation = new float[16];
        Matrix.setRotateM(rotation, 0, degrees, 0, 0, 1);
        float[] centred = new float[16];
        Matrix.setIdentityM(centred, 0);
        Matrix.translateM(centred, 0, 0.5f, 0.5f, 0);
        Matrix.multiplyMM(centred, 0, centred.clone(), 0, rotation, 0);
        Matrix.translateM(centred, 0, -0.5f, -0.5f, 0);
        return multiplyMatrices(matrix, centred);
    }
}
