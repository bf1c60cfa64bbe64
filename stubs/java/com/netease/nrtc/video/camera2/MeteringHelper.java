package com.netease.nrtc.video.camera2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;

/**
 * Stand-in for the NetEase RTC SDK (nrtc, not served): turns a tap into a metering area. Taps are fractions of the preview (0 to
 * 1); areas are first laid out in the -1000..1000 space of camera metering, then mapped onto the sensor's active array.
 */
public class MeteringHelper {

    private final Rect activeArray;
    private int areaSize = 200;

    public MeteringHelper(CameraCharacteristics characteristics, Context context) {
        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        activeArray = active == null ? new Rect() : active;
    }

    /** Side of the area, in metering units (2000 is the whole frame). */
    public void setAreaSize(int size) {
        areaSize = size;
    }

    public RectF calculateTapArea(float x, float y) {
        float centreX = x * 2000f - 1000f;
        float centreY = y * 2000f - 1000f;
        float half = areaSize / 2f;
        return new RectF(clamp(centreX - half), clamp(centreY - half), clamp(centreX + half), clamp(centreY + half));
    }

    public Rect toSensorRect(RectF area) {
        return new Rect(toSensor(area.left, activeArray.left, activeArray.width()), toSensor(area.top, activeArray.top, activeArray.height()),
                toSensor(area.right, activeArray.left, activeArray.width()), toSensor(area.bottom, activeArray.top, activeArray.height()));
    }

    private static float clamp(float value) {
        return Math.max(-1000f, Math.min(1000f, value));
    }

    private static int toSensor(float value, int origin, int length) {
        return origin + Math.round((value + 1000f) / 2000f * length);
    }
}
