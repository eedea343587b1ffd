package app.animation

import android.animation.ValueAnimator
import com.lorsatia.appsupport.view.DAHibernationDisableView
import com.google.android.material.internal.CollapsingTextHelper

/**
 * from must match kind: a MaskView for 0, otherwise a CollapsingTextHelper. A mismatch throws on the first frame.
 */
class SwitchingAnimatorListener(
    val kind: Int,
    val from: Any,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // kind 0 drives the focus radius; any other kind forwards the animated fraction
        when (kind) {
            0 -> {
                (from as DAHibernationDisableView.MaskView).focusRadius = animation.animatedValue as Float
            }

            else -> {
                val animator = from as CollapsingTextHelper
                animator.setExpansionFraction(animation.animatedFraction)
            }
        }
    }
}
