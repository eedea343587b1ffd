/*
 * Copies each animated radius into the mask's field and invalidates the mask so onDraw redraws the
 * hole at that size.
 */
package com.lorsatia.appsupport.view;

import android.animation.ValueAnimator;

public final class FocusRadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AAUapPermissionView owner;

    public FocusRadiusUpdateListener(AAUapPermissionView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        AAUapPermissionView.FocusMaskView mask = owner.focusMaskView;
        // The cast requires a float-valued animator, which ofFloat in AAUapPermissionView
        // provides.
        mask.focusRadius = (Float) animator.getAnimatedValue();
        mask.invalidate();
    }
}
