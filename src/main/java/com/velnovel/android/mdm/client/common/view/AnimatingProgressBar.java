/*
 * Makes setProgress and setSecondaryProgress slide to their target with an accelerate-decelerate
 * ValueAnimator, unless animate is false. Each track lazily creates one animator on first use and
 * reuses it afterwards. A new target cancels the running animation and restarts it from the
 * currently displayed value. Both animators are cancelled when the view is detached from its
 * window.
 */
package com.velnovel.android.mdm.client.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

public class AnimatingProgressBar extends ProgressBar {

    /**
     * Static and shared by every instance, since the interpolator keeps no per-animation state.
     */
    public static final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    public ValueAnimator progressAnimator;
    public ValueAnimator secondaryProgressAnimator;
    /**
     * When false, both setters pass straight to ProgressBar. Turning it off does not stop an
     * animator that is already running.
     */
    public boolean animate = true;

    public AnimatingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the update callbacks from writing progress to a detached view. The
        // animators stay allocated and can be reused after the view is reattached.
        if (progressAnimator != null)
            progressAnimator.cancel();

        if (secondaryProgressAnimator != null)
            secondaryProgressAnimator.cancel();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // If ProgressBar's constructor calls this override, animate is still false there, because
        // field initializers run after super() returns, so that early call goes straight through.
        if (!animate) {
            super.setProgress(progress);
            return;
        }
        if (progressAnimator != null)
            progressAnimator.cancel();

        // Created on the first animated call. Its listener writes each frame through the
        // superclass method, so frames never re-enter this override.
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(this.getProgress(), progress);
            progressAnimator.setInterpolator(interpolator);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // Calling setProgress here instead of the superclass method would cancel and
                    // restart the animator on every frame.
                    AnimatingProgressBar.super.setProgress(value);
                }
            });
        }
        else
            progressAnimator.setIntValues(this.getProgress(), progress);

        progressAnimator.start();
    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        if (!animate) {
            super.setSecondaryProgress(secondaryProgress);
            return;
        }
        if (secondaryProgressAnimator != null)
            secondaryProgressAnimator.cancel();

        if (secondaryProgressAnimator == null) {
            secondaryProgressAnimator = ValueAnimator.ofInt(this.getSecondaryProgress(), secondaryProgress);
            secondaryProgressAnimator.setInterpolator(interpolator);
            secondaryProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    AnimatingProgressBar.super.setSecondaryProgress(value);
                }
            });
        }
        else
            secondaryProgressAnimator.setIntValues(this.getSecondaryProgress(), secondaryProgress);
        // The secondary track goes through the same cancel, create-or-retarget and start steps as
        // setProgress, with its own animator.
        secondaryProgressAnimator.start();
    }
}
