/*
 * Copies each animated value into a view's alpha; the animator must produce Float values, or the
 * cast throws.
 */
package app.status

import android.animation.ValueAnimator
import android.view.View

internal class ViewAlphaUpdateListener(val view: View): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedValue as Float
    }
}
