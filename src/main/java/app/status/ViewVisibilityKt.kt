package app.status

import android.animation.ValueAnimator
import android.view.View

/**
 * Sets the visibility of the receiver view. Visibility is set to [android.view.View.VISIBLE]
 * if [isVisible] is `true`, [android.view.View.INVISIBLE] if [isVisible] is `false`, unless
 * [setGoneIfInvisible] is `true`, then [android.view.View.GONE] for `false` instead.
 *
 * Optionally, provide a valid [duration] greater than `0` to have the transition fade rather
 * than immediately switch visibility state.
 */
fun View.setVisibilityAnimated(isVisible: Boolean,
                               setGoneIfInvisible: Boolean = true,
                               duration: Long = 0
) {
    // A view being shown is first made invisible
    if (isVisible) visibility = View.INVISIBLE
    val finalState = if (isVisible) View.VISIBLE else if (setGoneIfInvisible) View.GONE else View.INVISIBLE
    // When showing, visibility was just set to INVISIBLE, so this skips only hiding a view already
    // in its final state.
    if (duration > 0 && visibility != finalState) {
        ValueAnimator.ofFloat(if (isVisible) 0f else 1f, if (isVisible) 1f else 0f).apply {
            this.duration = duration
            addUpdateListener(ViewAlphaUpdateListener(this@setVisibilityAnimated))
            // Visibility changes only at the end, so during the fade only alpha moves.
            addListener(VisibilityEndListener(this@setVisibilityAnimated, finalState))
            start()
        }
    } else {
        // A zero or negative duration, or an unchanged state, switches at once.
        visibility = finalState
    }
}
