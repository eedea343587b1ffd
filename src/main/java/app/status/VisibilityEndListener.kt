/*
 * Sets a fixed visibility on a view when an animation ends, for example GONE after a fade-out.
 */
package app.status

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class VisibilityEndListener(val view: View, val visibility: Int): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = visibility
    }
}
