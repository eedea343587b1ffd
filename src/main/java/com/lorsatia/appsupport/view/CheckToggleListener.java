package com.lorsatia.appsupport.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CheckToggleListener extends AnimatorListenerAdapter {
    public final AAUapPermissionView owner;

    public CheckToggleListener(AAUapPermissionView param) {
        this.owner = param;
    }

    @Override
    public final void onAnimationEnd(Animator param) {
        super.onAnimationEnd(param);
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
