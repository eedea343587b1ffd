/*
 * Animation listener whose three callbacks do nothing; animateToggleVisibility in
 * ZeroRatedTimeAdapter attaches it to the fade-in AlphaAnimation it builds.
 */
package app.ui.planner;

import android.view.animation.Animation;

public final class FadeInListener implements Animation.AnimationListener {
    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
