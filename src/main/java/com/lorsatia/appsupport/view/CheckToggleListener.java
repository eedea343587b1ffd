/*
 * When the whole reveal AnimatorSet finishes, posts a task to the view's handler that checks
 * revealFocusPoint 100 ms later.
 */
package com.lorsatia.appsupport.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CheckToggleListener extends AnimatorListenerAdapter {
    public final AAUapPermissionView owner;

    public CheckToggleListener(AAUapPermissionView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // getHandler() is null while the view is detached from a window; in that case the switch
        // is simply left unchecked.
        if (owner.getHandler() != null) {
            owner.getHandler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    owner.revealFocusPoint.setChecked(true);
                }
            }, 100);
        }
    }
}
