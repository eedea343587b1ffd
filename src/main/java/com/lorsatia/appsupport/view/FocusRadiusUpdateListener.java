package com.lorsatia.appsupport.view;

import android.animation.ValueAnimator;

public final class FocusRadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AAUapPermissionView owner;

    public FocusRadiusUpdateListener(AAUapPermissionView param) {
        this.owner = param;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator param) {
        AAUapPermissionView.FocusMaskView it = owner.focusMaskView;
        it.focusRadius = (Float) param.getAnimatedValue();
        it.invalidate();
    }
}
