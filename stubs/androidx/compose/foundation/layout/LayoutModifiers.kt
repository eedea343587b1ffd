// Plain stand-in for Jetpack Compose (not usable here): size, padding and offset set the view's layout params, padding and translation.
package androidx.compose.foundation.layout

import android.view.ViewGroup
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.padding(start: Dp = 0.dp, top: Dp = 0.dp, end: Dp = 0.dp, bottom: Dp = 0.dp): Modifier = then { view ->
    view.setPaddingRelative(start.toPx(view), top.toPx(view), end.toPx(view), bottom.toPx(view))
}

// A size set earlier in the chain (sizeIn's minimum) bounds the later ones, as in Compose.
fun Modifier.width(width: Dp): Modifier = then { view ->
    view.layoutParams.width = maxOf(width.toPx(view), view.minimumWidth)
}

fun Modifier.height(height: Dp): Modifier = then { view ->
    view.layoutParams.height = maxOf(height.toPx(view), view.minimumHeight)
}

fun Modifier.size(size: Dp): Modifier = width(size).height(size)

fun Modifier.requiredSize(size: Dp): Modifier = then { view ->
    view.layoutParams.width = size.toPx(view)
    view.layoutParams.height = size.toPx(view)
}

fun Modifier.sizeIn(minWidth: Dp): Modifier = then { view ->
    view.minimumWidth = minWidth.toPx(view)
}

fun Modifier.fillMaxWidth(): Modifier = then { view ->
    view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
}

fun Modifier.wrapContentHeight(): Modifier = then { view ->
    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
}

fun Modifier.offset(x: Dp, y: Dp): Modifier = then { view ->
    view.translationX = x.toPx(view).toFloat()
    view.translationY = y.toPx(view).toFloat()
}
