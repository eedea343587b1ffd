// Plain stand-in for Jetpack Compose (not usable here): a FrameLayout whose setContent runs the content, which adds plain Android views to it.
package androidx.compose.ui.platform

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.Composable

class ComposeView(context: Context) : FrameLayout(context) {

    fun setContent(content: @Composable () -> Unit) {
        removeAllViews()
        ViewTree.compose(this, content)
    }
}
