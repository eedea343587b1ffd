/*
 * Sets a view's height from each animator frame's integer value, switching to wrap content once
 * the target is reached.
 */
package app.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

class SlideAnimatorUpdateListener(
    private val targetHeight: Int,
    private val view: View,
    private val layoutParams: ViewGroup.LayoutParams
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val animHeight: Int = valueAnimator.animatedValue as Int
        // Example with targetHeight 300: value 150 sets height 150; value 300 or more sets
        // WRAP_CONTENT.
        if (animHeight < targetHeight)
            layoutParams.apply {
                height = animHeight //actual height to be updated in each iteration
            }.also {
                // Reassigning layoutParams requests a new layout with the height.
                view.layoutParams = it
            }
        else
            layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT // View height when the slide animation finished
            }.also {
                view.layoutParams = it
            }
    }
}
