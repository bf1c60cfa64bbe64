package com.faceunity.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for FaceUnity's native renderer (Nama, not served). Items are created and their
 * parameters kept, but no filter is drawn: a rendered frame is left exactly as it was.
 */
public class faceunity {

    private static final Map<Integer, Map<String, Double>> ITEMS = new HashMap<>();
    private static int nextItem = 1;
    private static int maxFaces = 1;

    /** A handle for an item made from a bundle's bytes; 0 for an empty bundle. */
    public static synchronized int fuCreateItemFromPackage(byte[] bundle) {
        if (bundle == null || bundle.length == 0) {
            return 0;
        }
        ITEMS.put(nextItem, new HashMap<String, Double>());
        return nextItem++;
    }

    /** 1 when the item exists and took the value, 0 otherwise. */
    public static synchronized int fuItemSetParam(int item, String name, double value) {
        Map<String, Double> params = ITEMS.get(item);
        if (params == null) {
            return 0;
        }
        params.put(name, value);
        return 1;
    }

    public static synchronized int fuSetMaxFaces(int faces) {
        int old = maxFaces;
        maxFaces = faces;
        return old;
    }

    /** Leaves the I420 frame as it is; returns the frame id, as the renderer does. */
    public static int fuRenderToI420Image(byte[] image, int width, int height, int frameId, int[] items) {
        return frameId;
    }

    /** Leaves the NV21 frame as it is; returns the frame id, as the renderer does. */
    public static int fuRenderToNV21Image(byte[] image, int width, int height, int frameId, int[] items) {
        return frameId;
    }
}
