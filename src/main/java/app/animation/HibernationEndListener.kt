package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.lorsatia.appsupport.view.DAHibernationDisableView
import support.SwitchingRunnable

class HibernationEndListener(
    val view: DAHibernationDisableView
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // handler is null while the view is detached, so in that case nothing is posted.
        with(view) {
            // Posts a follow-up action for the view 100 ms after the animation ends
            handler?.postDelayed(SwitchingRunnable(5, view), 100L)
        }
    }
}
