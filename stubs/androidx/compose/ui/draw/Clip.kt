// Plain stand-in for Jetpack Compose (not usable here): clips the view to the shape's outline.
package androidx.compose.ui.draw

import android.graphics.Color
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier

fun Modifier.clip(shape: RoundedCornerShape): Modifier = then { view ->
    view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            shape.toDrawable(v, Color.BLACK).apply { setBounds(0, 0, v.width, v.height) }.getOutline(outline)
        }
    }
    view.clipToOutline = true
}
