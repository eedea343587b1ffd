/*
 * Keeps the hole's edge unsmoothed while the radius is growing, then turns anti-aliasing on once
 * the growth animation ends. The final invalidate makes the mask draw once more with a smooth edge
 * at the final radius.
 */
package com.lorsatia.appsupport.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AntiAliasToggleListener extends AnimatorListenerAdapter {
    public final AAUapPermissionView owner;

    public AntiAliasToggleListener(AAUapPermissionView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.focusMaskView.clearPaint.setAntiAlias(true);
        // redraw with anti-aliasing once the radius animation has ended
        owner.focusMaskView.invalidate();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Resetting here also covers a replayed animation that starts after an earlier run left
        // anti-aliasing on.
        owner.focusMaskView.clearPaint.setAntiAlias(false);
    }
}
