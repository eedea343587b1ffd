// Plain stand-in for Jetpack Compose (not usable here): the ambient of the content being run: its Context and the view group new views go into.
package androidx.compose.ui.platform

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.Modifier

internal object ViewTree {

    private val parents = ArrayList<ViewGroup>()

    /** The Context of the ComposeView whose content is running. */
    lateinit var context: Context
        private set

    /** The colour for text that sets none (a Badge's content colour), or null for the default. */
    var contentColor: Int? = null

    fun compose(root: ViewGroup, content: () -> Unit) {
        val outerContext = if (this::context.isInitialized) context else null
        context = root.context
        inside(root, content)
        outerContext?.let { context = it }
    }

    /** Adds the view (wrap-content sized) to the current group, applies the modifier, then runs content inside it. */
    fun <V : View> add(view: V, modifier: Modifier, content: () -> Unit = {}): V {
        parents.last().addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        modifier.applyTo(view)
        if (view is ViewGroup) inside(view, content)
        return view
    }

    fun inside(group: ViewGroup, content: () -> Unit) {
        parents.add(group)
        try {
            content()
        } finally {
            parents.removeAt(parents.lastIndex)
        }
        // As in Compose, a child that fills the width makes a wrapping parent take the width offered.
        val params = group.layoutParams ?: return
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT &&
            (0 until group.childCount).any { group.getChildAt(it).layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT }
        ) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
}
