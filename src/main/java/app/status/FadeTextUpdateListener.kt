/*
 * Swaps a TextView's text in the middle of a fade driven by a ValueAnimator. Each frame sets the
 * alpha, and once the animated value starts rising again, the new text and colour are applied a
 * single time. The direction, the previous value and the applied-once flag live in shared Ref
 * holders, so they persist between frames and the caller can see them too.
 */
package app.status

import android.animation.ValueAnimator
import android.graphics.Color
import android.widget.TextView
import kotlin.jvm.internal.Ref

class FadeTextUpdateListener(val fadingBackIn: Ref.BooleanRef,
                             val previousAnimVal: Ref.FloatRef,
                             val reRendered: Ref.BooleanRef,
                             val textView: TextView,
                             private val newText: String,
                             private val textColor: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val animatedValue = animator.animatedValue as Float
        // A value higher than the last one means the fade has passed its low point, for example
        // 0.2 after 0.1.
        fadingBackIn.element = animatedValue > previousAnimVal.element
        if (fadingBackIn.element && !reRendered.element) {
            textView.text = newText
            // Color.WHITE means keep the view's current text colour.
            if (textColor != Color.WHITE) {
                textView.setTextColor(textColor)
            }
            reRendered.element = true
        }
        textView.alpha = animatedValue
        previousAnimVal.element = animatedValue
    }
}
