/*
 * setProgress cancels any running animation and starts a 200 ms one from the drawn value to the
 * new target. onDraw fills shown percent of the width, so 50 on a 300 px view fills 150 px.
 */
package sdk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.progress.AnimationEndListener;
import app.progress.ProgressAnimationListener;
import app.progress.ProgressController;

/**
 * Stand-in for the unserved progress bar widget: a thin bar that animates to each new progress
 * and hides itself once the animation to 100 ends.
 */
public class ProgressView extends View implements ProgressController {

    private final Paint paint = new Paint();
    private float shown;
    private int target;
    private ValueAnimator animator;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff1e88e5);
    }

    public static void setAnimatedValue(ProgressView view, float value) {
        view.shown = value;
    }

    /** The end of an animation: at 100 the bar is done and goes away. */
    public static void finishAnimation(ProgressView view) {
        if (view.target >= 100) {
            view.dismiss();
        }
    }

    @Override
    public void setProgress(int progress) {
        if (animator != null) {
            animator.cancel();
        }
        target = progress;
        animator = ValueAnimator.ofFloat(shown, progress);
        animator.setDuration(200);
        animator.addUpdateListener(new ProgressAnimationListener(this));
        animator.addListener(new AnimationEndListener(this));
        animator.start();
    }

    @Override
    public void dismiss() {
        setVisibility(GONE);
    }

    @Override
    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        shown = 0;
        target = 0;
        invalidate();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * shown / 100f, getHeight(), paint);
    }
}
