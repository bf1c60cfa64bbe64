/*
 * Keeps one Matrix, zoom, that both gesture listeners change and onDraw applies on top of the
 * view's normal drawing. The scale field tracks the matrix's total zoom so each pinch can be
 * clamped. Every touch event goes to both detectors.
 */
package cn.com.fenroto.educloudstardard.view.PinchImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that two fingers zoom (1x to MAX_SCALE, around the pinch) and one finger pans;
 * a single tap is a click.
 */
public class PinchImageView extends AppCompatImageView {

    public static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total zoom. For example, at scale 3.5 with a factor of 1.5, 5.25
                // becomes 4, and postScale applies 4/3.5 ≈ 1.14 around the focus point.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoom.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                scale = next;
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Drags move the image only when zoomed in; at 1x they are still consumed. dx and
                // dy are the distance scrolled since the last event, so they are negated to make
                // the content follow the finger.
                if (scale > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    invalidate();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // save and restore keep the zoom matrix from affecting anything drawn on the canvas after
        // this view.
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
