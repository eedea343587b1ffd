package app.animation

import android.animation.ValueAnimator
import com.lorsatia.appsupport.view.DAHibernationDisableView
import com.google.android.material.internal.e_2

/**
 * from must match kind: a FocusOverlay for 0, otherwise e_2. A mismatch throws on the first frame.
 */
class SwitchingAnimatorListener(
    val kind: Int,
    val from: Any,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // kind 0 drives the focus radius; any other kind forwards the animated fraction
        when (kind) {
            0 -> {
                (from as DAHibernationDisableView.FocusOverlay).setFocusRadius(animation.animatedValue as Float)
            }

            else -> {
                val animator = from as e_2
                animator.a(animation.animatedFraction)
            }
        }
    }
}
