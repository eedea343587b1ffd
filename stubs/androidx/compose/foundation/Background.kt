// Plain stand-in for Jetpack Compose (not usable here): fills the view's background with a colour, optionally in a shape.
package androidx.compose.foundation

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier

fun Modifier.background(color: Int, shape: RoundedCornerShape? = null): Modifier = then { view ->
    view.background = shape?.toDrawable(view, color) ?: ColorDrawable(color)
}
