/*
 * Pushes each animator frame value into the progress view through its static setter, then
 * invalidates the view so it redraws with that value.
 */
package app.progress;

import sdk.widget.ProgressView;

import android.animation.ValueAnimator;

public class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final ProgressView view;

    public ProgressAnimationListener(ProgressView progressView) {
        this.view = progressView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast throws.
        ProgressView.setAnimatedValue(view, (float) animation.getAnimatedValue());
        view.invalidate();
    }
}
