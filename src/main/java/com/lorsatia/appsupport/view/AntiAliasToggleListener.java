package com.lorsatia.appsupport.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Keeps the hole edge aliased while the radius changes, then smooths it once at the end.
 */
public final class AntiAliasToggleListener extends AnimatorListenerAdapter {
    public final AAUapPermissionView owner;

    public AntiAliasToggleListener(AAUapPermissionView param) {
        super();
        this.owner = param;
    }

    @Override
    public final void onAnimationEnd(Animator param) {
        super.onAnimationEnd(param);
        owner.focusMaskView.clearPaint.setAntiAlias(true);
        // redraw with anti-aliasing once the radius animation has ended
        owner.focusMaskView.invalidate();
    }

    @Override
    public final void onAnimationStart(Animator param) {
        super.onAnimationStart(param);
        // Resets to aliased on every start, matching the state set in the mask's constructor.
        owner.focusMaskView.clearPaint.setAntiAlias(false);
    }
}
