// Plain stand-in for Jetpack Compose (not usable here): Icon adds a tinted ImageView.
package androidx.compose.material

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewTree

@Composable
fun Icon(painter: Drawable, contentDescription: String?, modifier: Modifier = Modifier, tint: Int) {
    val view = ImageView(ViewTree.context)
    view.setImageDrawable(painter)
    view.contentDescription = contentDescription
    view.setColorFilter(tint, PorterDuff.Mode.SRC_IN)
    ViewTree.add(view, modifier)
}
