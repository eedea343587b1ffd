/*
 * Turns anti-aliasing off on the mask while the radius animation runs; when it ends, turns it back
 * on and redraws through the view's maskView, which is the mask the listener was created with.
 */
package com.lorsatia.appsupport.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class MaskAnimatorListener(private val maskView: DAHibernationDisableView.MaskView, private val hibernationView: DAHibernationDisableView) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        hibernationView.maskView!!.setAntiAlias(true)
        hibernationView.maskView!!.invalidate()
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        maskView.setAntiAlias(false)
    }
}
