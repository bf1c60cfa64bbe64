/*
 * Turns accelerometer readings into a screen rotation from 0 to 3 and reports changes through the
 * abstract onOrientationChanged. enable resets the inner SensorOrientationListener and registers
 * it on the supplied Handler's thread; disable unregisters it. Both calls, and each sensor event,
 * run under the shared lock. For each sample, the listener low-pass filters the vector, derives
 * pitch and inclination, and proposes the nearest rotation subject to pitch ranges and hysteresis.
 * It commits the proposal only after timing checks that hold it back during recent tilting, jolts
 * or strong acceleration. The reported value is cached in lastOrientation, which the hysteresis
 * check reads back.
 */
package com.netease.nrtc.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.netease.nrtc.base.Trace;

/**
 * A class that can be used to perform window orientation calculations.
 */
public abstract class OrientationListener {
    /**
     * Guards enable, disable and the listener's per-sample state; onOrientationChanged is called
     * after this lock is released.
     */
    public final Object lock = new Object();
    public Handler handler;
    public boolean enabled;
    /**
     * -1 until the first rotation is reported; written outside the lock just before each callback.
     */
    public int lastOrientation = -1;
    public SensorManager sensorManager;
    public Sensor sensor;
    public int sensorDelay;
    public SensorListenerBase sensorListener;

    /**
     * Creates a new OrientationListener.
     *
     * @param context for the OrientationListener.
     */
    public OrientationListener(Context context, Handler handler) {
        // Uses SENSOR_DELAY_UI as the default event rate.
        this(context, handler, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Static accessors through which the inner listener reads the outer lock and the last reported
     * rotation.
     */
    public static Object getLock(OrientationListener listener) {
        return listener.lock;
    }

    public static int getLastOrientation(OrientationListener listener) {
        return listener.lastOrientation;
    }

    /**
     * Creates a new OrientationListener.
     *
     * @param context for the OrientationListener.
     * @param rate at which sensor events are processed. Legal values are: <p> <ul>
     * <li>SensorManager.SENSOR_DELAY_NORMAL</li> <li>SensorManager.SENSOR_DELAY_UI</li>
     * <li>SensorManager.SENSOR_DELAY_GAME</li> <li>SensorManager.SENSOR_DELAY_FASTEST</li> </ul>
     */
    public OrientationListener(Context context, Handler handler, int rate) {
        this.handler = handler;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorDelay = rate;
        // Create the sensor and the sensor listener.
        if (sensorListener == null) {
            // Without an accelerometer, sensor and sensorListener stay null, and enable and
            // disable only log an error.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorListener = new SensorOrientationListener(context);
            }
        }
    }

    /**
     * Enables the OrientationListener so it will monitor the sensor and call
     * {@link #onOrientationChanged(int)} when the device orientation changes.
     */
    public void enable() {
        synchronized (lock) {
            if (sensor == null) {
                Trace.error("WindowOrientationListener_J", "Cannot detect sensors. Not enabled");
                return;
            }
            if (!enabled) {
                // Clears history and filter state so samples from an earlier enabled period cannot
                // affect new decisions; calling enable while already enabled does nothing.
                sensorListener.reset();
                // Events arrive on the given handler's thread; with a null handler, SensorManager
                // delivers them on the main thread.
                sensorManager.registerListener(sensorListener, sensor, sensorDelay,
                        handler);
                enabled = true;
            }
        }
    }

    /**
     * Disables the OrientationListener.
     */
    public void disable() {
        synchronized (lock) {
            if (sensor == null) {
                Trace.error("WindowOrientationListener_J", "Cannot detect sensors. Invalid disable");
                return;
            }
            if (enabled) {
                sensorManager.unregisterListener(sensorListener);
                enabled = false;
            }
        }
    }

    /**
     * Called once per change with the new rotation (0 to 3).
     */
    public abstract void onOrientationChanged(int rotation);

    abstract class SensorListenerBase implements SensorEventListener {
        public abstract void reset();
    }

    final class SensorOrientationListener extends SensorListenerBase {
        /**
         * Pitch hysteresis: tilting to -40 degrees or below enters the overhead state, which
         * blocks rotation until pitch rises back to -15 or above.
         */
        private static final int TILT_OVERHEAD_ENTER = -40;
        private static final int TILT_OVERHEAD_EXIT = -15;
        /**
         * Size of the pitch-history ring buffer. One slot always holds the end marker, so at most
         * 199 samples are kept.
         */
        private static final int SAMPLE_BUFFER = 200;
        /**
         * Durations in nanoseconds, matching SensorEvent.timestamp: a 300 ms touch window, a 40 ms
         * minimum hold for a proposal, a 500 ms quiet period after a stay or flat event, and 1 s
         * for both the stay check and the maximum gap between samples.
         */
        private static final int TOUCH_TIME_NANOS = 300000000;
        private static final int TOUCH_VALUE_GAP = 20;
        private static final int TIME_NANOS = 40000000;
        private static final int MIN_OLD_NANOS = 500000000;
        private static final int STABLE_NANOS = 1000000000;
        /* Minimum and maximum pitch angles allowed for each rotation. */
        public final int[][] angleRange = new int[][]{{-25, 70}, {-25, 65}, {-25, 60}, {-25, 65}};
        /**
         * Circular buffers containing the sample timestamps and pitch angles.
         */
        public long[] oldTimeStamp;
        public float[] oldZDense;
        /**
         * After reset this is Long.MIN_VALUE, which makes the next sample look like a gap of more
         * than 1 s, so it is skipped.
         */
        public long lastSampleTime;
        /**
         * previousRotation is the committed rotation. currentRotation is the proposal waiting on
         * isTimeAllowed, and rotationChangeTime is when that proposal last changed.
         */
        public int previousRotation;
        public int currentRotation;
        public long rotationChangeTime;
        /**
         * Times of the latest stay, touch and flat events. Long.MIN_VALUE means none since reset,
         * so the matching isTimeAllowed test passes.
         */
        public long lastStayTime;
        public boolean wasStayed;
        public long lastTouchTime;
        public boolean wasTouched;
        public long lastFlatTime;
        public boolean wasFlat;
        public boolean isOverhead;
        /**
         * Next write slot in oldTimeStamp and oldZDense.
         */
        public int oldTimeStampIndex;
        /**
         * Low-pass filter state, seeded with the raw values of whichever sample caused a reset.
         */
        public float filteredX;
        public float filteredY;
        public float filteredZ;

        public SensorOrientationListener(Context context) {
            super();
            oldTimeStamp = new long[SAMPLE_BUFFER];
            oldZDense = new float[SAMPLE_BUFFER];
        }

        /**
         * Resets the accelerometer listener.
         */
        @Override
        public void reset() {
            lastSampleTime = Long.MIN_VALUE;
            previousRotation = -1;
            lastStayTime = Long.MIN_VALUE;
            wasStayed = false;
            lastTouchTime = Long.MIN_VALUE;
            wasTouched = false;
            lastFlatTime = Long.MIN_VALUE;
            wasFlat = false;
            isOverhead = false;
            // previousRotation of -1 guarantees the next committed rotation is reported. The outer
            // lastOrientation is not cleared, so hysteresis still refers to the last reported
            // rotation.
            clearRotation();
            clearTime();
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            final int oldRotation;
            final int rotation;
            synchronized (getLock(OrientationListener.this)) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // Ignore the event if the retrieved x, y, z values are all zero. This is
                // odd data that we have observed to happen on rare occasions. Also ignore
                // the event if the time is not monotonically increasing.
                long now = event.timestamp;
                long then = lastSampleTime;
                boolean skipSample;
                // Elapsed time in milliseconds. It is used only on the non-skipped path, where the
                // gap lies between 0 and 1000 ms.
                float timeDelta = (now - then) * 0.000001f;
                // Right after reset, then is Long.MIN_VALUE and then + STABLE_NANOS is still far
                // below any timestamp. The first sample is therefore always skipped and only seeds
                // the filter.
                if (now < then || now > then + STABLE_NANOS || (x == 0.0f && y == 0.0f && z == 0.0f)) {
                    // Ignore sample and reset orientation to unknown state.
                    reset();
                    skipSample = true;
                } else {
                    // First apply a low-pass filter to the raw values in order to remove
                    // high frequency oscillations. The filter time constant and sampling
                    // frequency determine the new values returned by the filter.
                    float alpha = timeDelta / (timeDelta + 200.0f);
                    x = filteredX + alpha * (x - filteredX);
                    y = filteredY + alpha * (y - filteredY);
                    z = filteredZ + alpha * (z - filteredZ);
                    skipSample = false;
                }
                // Stored on both paths, so a skipped sample becomes the filter's starting point
                // for the next one.
                lastSampleTime = now;
                filteredX = x;
                filteredY = y;
                filteredZ = z;
                boolean isTouch = false;
                boolean isStayed = false;
                boolean isFlat = false;
                if (!skipSample) {
                    // Magnitude of the measured acceleration vector (x, y, z).
                    float reverseVector = (float) Math.sqrt(x * x + y * y + z * z);
                    // Ignore the sensor values when the measured gravity vector is too small.
                    // When this happens the direction of the measured gravity vector approaches
                    // random error because the sensor value noise dominates.
                    if (reverseVector < 1.0f) {
                        // Clear the proposed rotation.
                        clearRotation();
                    } else {
                        // isGravity is true when the magnitude differs from standard gravity by
                        // more than 4 m/s². That time is recorded as lastFlatTime and delays
                        // commits by 500 ms.
                        if (isGravity(reverseVector)) {
                            lastFlatTime = now;
                            isFlat = true;
                        }

                        // Pitch in degrees: a device lying face up with z near 9.8 gives about 90,
                        // and one held upright with the vector along y gives about 0.
                        final int pitch =
                                (int) Math
                                        .round(Math.asin(z / reverseVector) * (float) (180 / Math.PI));
                        float reverseDense = pitch;
                        // The pitch is stored before the stay and touch checks, so both scans see
                        // the current sample first.
                        addDataToBuffers(now, reverseDense);
                        // True when pitch has stayed at 80 or more across at least the last
                        // second.
                        isStayed = validateRotationVec(now);
                        if (isStayed) {
                            lastStayTime = now;
                        }

                        // True when pitch rose by 20 degrees or more within the last 300 ms, for
                        // example from 30 to 55.
                        isTouch = isTouchZ(now, reverseDense);
                        if (isTouch) {
                            lastTouchTime = now;
                        }

                        if (pitch <= TILT_OVERHEAD_ENTER) {
                            isOverhead = true;
                        } else if (pitch >= TILT_OVERHEAD_EXIT) {
                            isOverhead = false;
                        }

                        if (isOverhead) {
                            clearRotation();
                        } else if (Math.abs(pitch) > 80) {
                            clearRotation();
                        } else {
                            // 按照y 轴正方向逆时针旋转0-180, 顺时针旋转值为负数
                            // 取反之后, 将对应的旋转角度, 修正到自然方向.
                            int inclination =
                                    (int) Math.round(-Math.atan2(-x, y)
                                            * (float) (180 / Math.PI));
                            // Maps atan2's -180..180 range onto 0..359; for example, x = 9.8 and y
                            // = 0 give atan2(-9.8, 0) = -90, negated to 90.
                            inclination = (inclination < 0) ? (inclination + 360) : inclination;
                            // Find the nearest rotation.
                            int nearestRotation = (inclination + 45) / 90;
                            if (nearestRotation == 4) {
                                nearestRotation = 0;
                            }

                            if (isInRange(nearestRotation, pitch)
                                    && isRotationAllowed(nearestRotation, inclination)) {
                                updateRotation(now, nearestRotation);
                            } else {
                                clearRotation();
                            }
                        }
                    }
                } else {
                    isTouch = false;
                }

                wasStayed = isStayed;
                wasTouched = isTouch;
                wasFlat = isFlat;

                oldRotation = previousRotation;
                // A cleared proposal (-1) is committed at once, so the unknown state propagates
                // immediately; a real rotation waits until isTimeAllowed passes.
                if ((currentRotation < 0) || isTimeAllowed(now)) {
                    previousRotation = currentRotation;
                }
                rotation = previousRotation;
            }
            // The callback runs outside the lock, and only for a real rotation that differs from
            // the previously committed value. After a reset the previous value is -1, so the first
            // real rotation is always reported.
            if ((rotation != oldRotation) && (rotation >= 0)) {
                lastOrientation = rotation;
                onOrientationChanged(rotation);
            }
        }

        private void clearRotation() {
            currentRotation = -1;
            rotationChangeTime = Long.MIN_VALUE;
        }

        /**
         * Walks back from the newest sample. Any pitch below 80, or reaching the end of history
         * before finding a sample at least 1 s old, returns false.
         */
        private boolean validateRotationVec(long now) {
            int offset = oldTimeStampIndex;
            for (;;) {
                offset = previousIndex(offset);
                if (offset < 0 || oldZDense[offset] < 80.0f) {
                    return false;
                }
                if (oldTimeStamp[offset] + STABLE_NANOS <= now) {
                    return true;
                }
            }
        }

        /**
         * Scans samples from the last 300 ms, newest first. The current sample is checked too, but
         * it can never be 20 below itself.
         */
        private boolean isTouchZ(long now, float forceval) {
            int offset = oldTimeStampIndex;
            for (;;) {
                offset = previousIndex(offset);
                if (offset < 0 || oldTimeStamp[offset] + TOUCH_TIME_NANOS < now) {
                    break;
                }
                if (oldZDense[offset] + TOUCH_VALUE_GAP <= forceval) {
                    return true;
                }
            }
            return false;
        }

        private boolean isGravity(float force) {
            // outside earth gravity plus or minus 4 m/s^2
            return (force < 5.80665f
                    || force > 13.80665f);
        }

        private boolean isInRange(int rotation, int value) {
            boolean inRange = false;
            // Per-rotation pitch bounds from angleRange: rotation 0 accepts -25..70, rotations 1
            // and 3 accept -25..65, and rotation 2 accepts -25..60.
            if (value >= angleRange[rotation][0] && value <= angleRange[rotation][1]) {
                inRange = true;
            }
            return inRange;
        }

        private boolean isTimeAllowed(long now) {
            // Every test must pass: the proposal has been held for 40 ms, and at least 500 ms have
            // passed since the last stay, 300 ms since the last touch and 500 ms since the last
            // flat event.
            if (now < rotationChangeTime + TIME_NANOS) {
                return false;
            }
            if (now < lastStayTime + MIN_OLD_NANOS) {
                return false;
            }
            if (now < lastTouchTime + TOUCH_TIME_NANOS) {
                return false;
            }
            if (now < lastFlatTime + MIN_OLD_NANOS) {
                return false;
            }
            return true;
        }

        private boolean isRotationAllowed(int rotation, int inclination) {
            // Before any rotation has been reported, no hysteresis applies.
            int lastRotation = getLastOrientation(OrientationListener.this);
            if (lastRotation < 0) {
                return true;
            }
            if ((rotation == lastRotation || rotation == (lastRotation + 1) % 4)) {
                // When the candidate equals the last rotation or the next index up, the
                // inclination must be at least the candidate's centre minus 23; from 0 to 1 this
                // needs 1 * 90 - 45 + 22 = 67. For candidate 0, lowerBound + 360 is 337, so
                // inclinations 315..336 are rejected.
                int lowerBound = rotation * 90 - 45 + 22;
                if (rotation == 0) {
                    if (inclination >= 315 && inclination < lowerBound + 360) {
                        return false;
                    }
                } else {
                    if (inclination < lowerBound) {
                        return false;
                    }
                }
            }

            if (rotation == lastRotation || rotation == (lastRotation + 3) % 4) {
                // Mirror bound for the last rotation or the next index down: the inclination may
                // be at most the centre plus 23, so from 1 down to 0, values 24..44 are rejected.
                // When the candidate equals the last rotation, both tests apply, keeping it only
                // within 23 degrees of its centre.
                int upperBound = rotation * 90 + 45 - 22;
                if (rotation == 0) {
                    if (inclination <= 45 && inclination > upperBound) {
                        return false;
                    }
                } else {
                    if (inclination > upperBound) {
                        return false;
                    }
                }
            }
            return true;
        }

        private void updateRotation(long now, int nearestRotation) {
            // rotationChangeTime restarts only when the proposal changes, so a steady proposal
            // keeps accumulating hold time toward the 40 ms check.
            if(currentRotation != nearestRotation) {
                currentRotation = nearestRotation;
                rotationChangeTime = now;
            }
        }

        private void addDataToBuffers(long timeStamp, float finalzDense) {
            oldZDense[oldTimeStampIndex] = finalzDense;
            oldTimeStamp[oldTimeStampIndex] = timeStamp;
            // Writes the newest sample and advances the index. The next slot's timestamp is
            // overwritten with the end marker, which drops the oldest entry and is where
            // previousIndex stops.
            oldTimeStampIndex = (oldTimeStampIndex + 1) % SAMPLE_BUFFER;
            // mark the next slot as the end of the history
            oldTimeStamp[oldTimeStampIndex] = Long.MIN_VALUE;
        }

        private int previousIndex(int index) {
            // Steps back one slot, wrapping from 0 to 199, and returns -1 when that slot holds the
            // end marker.
            if (index == 0) {
                index = SAMPLE_BUFFER;
            }
            index -= 1;
            return oldTimeStamp[index] == Long.MIN_VALUE ? -1 : index;
        }


        private void clearTime() {
            // Marks slot 0 as the end and starts writing at slot 1, giving an empty history.
            oldTimeStamp[0] = Long.MIN_VALUE;
            oldTimeStampIndex = 1;
        }

        /**
         * Accuracy changes are ignored.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
