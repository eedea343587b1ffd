// Plain stand-in for Jetpack Compose (not usable here): BadgedBox lays the badge over the top end of its content; Badge is a coloured pill.
package androidx.compose.material

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewTree
import androidx.compose.ui.unit.dp

@Composable
fun BadgedBox(badge: @Composable () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    ViewTree.add(FrameLayout(ViewTree.context), modifier) {
        content()
        badge()
    }.let { box ->
        (box.getChildAt(box.childCount - 1).layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP or Gravity.END
    }
}

@Composable
fun Badge(modifier: Modifier = Modifier, backgroundColor: Int, contentColor: Int, content: @Composable () -> Unit) {
    val pill = LinearLayout(ViewTree.context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
    }
    val radius = 8.dp.toPx(pill)
    pill.minimumWidth = 2 * radius
    pill.minimumHeight = 2 * radius
    pill.setPadding(radius / 2, 0, radius / 2, 0)
    pill.background = GradientDrawable().apply {
        setColor(backgroundColor)
        cornerRadius = radius.toFloat()
    }
    val outerColor = ViewTree.contentColor
    ViewTree.contentColor = contentColor
    try {
        ViewTree.add(pill, modifier, content)
    } finally {
        ViewTree.contentColor = outerColor
    }
}
