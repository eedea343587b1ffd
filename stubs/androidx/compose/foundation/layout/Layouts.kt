// Plain stand-in for Jetpack Compose (not usable here): Box, Column and Row add a FrameLayout or a LinearLayout.
package androidx.compose.foundation.layout

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewTree

@Composable
fun Box(
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable () -> Unit = {}
) {
    val box = ViewTree.add(FrameLayout(ViewTree.context), modifier, content)
    for (i in 0 until box.childCount) {
        val params = box.getChildAt(i).layoutParams as FrameLayout.LayoutParams
        if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) params.gravity = contentAlignment.gravity
    }
}

interface ColumnScope {
    fun Modifier.align(alignment: Alignment.Horizontal): Modifier = then { view ->
        (view.layoutParams as LinearLayout.LayoutParams).gravity = alignment.gravity
    }
}

private object ColumnScopeInstance : ColumnScope

@Composable
fun Column(
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical,
    horizontalAlignment: Alignment.Horizontal,
    content: @Composable ColumnScope.() -> Unit
) {
    val column = LinearLayout(ViewTree.context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = verticalArrangement.gravity or horizontalAlignment.gravity
    }
    ViewTree.add(column, modifier) { ColumnScopeInstance.content() }
}

@Composable
fun Row(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal,
    verticalAlignment: Alignment.Vertical,
    content: @Composable () -> Unit
) {
    val row = LinearLayout(ViewTree.context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = horizontalArrangement.gravity or verticalAlignment.gravity
    }
    ViewTree.add(row, modifier, content)
}
