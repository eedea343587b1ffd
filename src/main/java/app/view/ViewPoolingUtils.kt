/*
 * Tells every pooling-container listener in a view hierarchy that its view is detaching.
 */
package app.view

import android.view.View
import androidx.core.view.allViews
import com.velnovel.android.mdm.R

fun View.runDetachListeners() {
    // allViews covers this view and all of its descendants.
    allViews.forEach { viewInHierarchy ->
        val holder = viewInHierarchy.getTag(R.id.pooling_container_listener_holder_tag) as ListenerHolder?
            ?: ListenerHolder().also {
                // Views without a holder get an empty one tagged on, so they run nothing now.
                viewInHierarchy.setTag(R.id.pooling_container_listener_holder_tag, it)
            }
        val listeners = holder.listeners
        // Most recently added listeners run first.
        for(i in listeners.indices.reversed())
            listeners[i].onDetach()
    }
}
