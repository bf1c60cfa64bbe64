/*
 * When an animation ends, hands control back to the progress view it was built with, through that
 * view class's static finishAnimation.
 */
package app.progress;

import sdk.widget.ProgressView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter {

    public final ProgressView view;

    public AnimationEndListener(ProgressView progressView) {
        this.view = progressView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressView.finishAnimation(view);
    }

}
