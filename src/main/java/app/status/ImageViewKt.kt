/*
 * Loads a drawable into an ImageView by resource name, and runs a caller-supplied action when no
 * such drawable exists.
 */
package app.status

import androidx.appcompat.content.res.AppCompatResources
import android.widget.ImageView

fun ImageView.setImageResourceNameOrElse(name: String,
                                         defaultAction: (ImageView) -> Unit
) {
    // A name with no identifier gives null, which skips loading and goes straight to
    // defaultAction.
    val resourceId = resources.getIdentifierOrNull(name, "drawable", context.packageName)
    val drawable = resourceId?.let { AppCompatResources.getDrawable(context, it) }
    if (drawable != null) {
        setImageDrawable(drawable)
    } else {
        defaultAction.invoke(this)
    }
}
