/*
 * A do-nothing (View, Float) action, for example an onSlide callback that ignores slides.
 */
package app.status

import android.view.View

object NoOpViewFloatAction : (View, Float) -> Unit {
    override fun invoke(view: View, slideOffset: Float) {}
}
