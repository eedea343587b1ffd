// Plain stand-in for Jetpack Compose (not usable here): a vertical LinearLayout in a NestedScrollView; every item is added at once.
package androidx.compose.foundation.lazy

import android.widget.LinearLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewTree
import androidx.core.widget.NestedScrollView

class LazyListScope internal constructor() {

    fun item(content: @Composable () -> Unit) = content()

    fun items(count: Int, itemContent: @Composable (index: Int) -> Unit) {
        for (index in 0 until count) itemContent(index)
    }
}

@Composable
fun LazyColumn(content: LazyListScope.() -> Unit) {
    val list = LinearLayout(ViewTree.context).apply { orientation = LinearLayout.VERTICAL }
    ViewTree.add(NestedScrollView(ViewTree.context), Modifier) {
        ViewTree.add(list, Modifier) { LazyListScope().content() }
    }
}
