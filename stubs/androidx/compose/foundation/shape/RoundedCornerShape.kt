// Plain stand-in for Jetpack Compose (not usable here): corner radii, drawn as a GradientDrawable.
package androidx.compose.foundation.shape

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class RoundedCornerShape(
    val topStart: Dp = 0.dp,
    val topEnd: Dp = 0.dp,
    val bottomEnd: Dp = 0.dp,
    val bottomStart: Dp = 0.dp
) {
    constructor(size: Dp) : this(size, size, size, size)

    internal fun toDrawable(view: View, color: Int): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadii = listOf(topStart, topEnd, bottomEnd, bottomStart)
            .flatMap { val px = it.toPx(view).toFloat(); listOf(px, px) }
            .toFloatArray()
    }
}
