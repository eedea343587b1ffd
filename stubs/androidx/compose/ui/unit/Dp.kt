// Plain stand-in for Jetpack Compose (not usable here): dp and sp value types.
package androidx.compose.ui.unit

import android.view.View
import kotlin.math.roundToInt

@JvmInline
value class Dp(val value: Float) {
    internal fun toPx(view: View): Int = (value * view.resources.displayMetrics.density).roundToInt()
}

/** A text size in sp. */
@JvmInline
value class TextUnit(val value: Float)

val Int.dp: Dp get() = Dp(toFloat())

val Int.sp: TextUnit get() = TextUnit(toFloat())
