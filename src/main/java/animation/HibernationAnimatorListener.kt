package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.lorsatia.appsupport.view.DAHibernationDisableView

/**
 * Once the focus animation has ended, switches the hibernation toggle off after a short pause,
 * showing the user which setting to turn off.
 */
class HibernationAnimatorListener(private val view: DAHibernationDisableView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.handler?.postDelayed({ view.hibernationToggle.isChecked = false }, 100)
    }
}
