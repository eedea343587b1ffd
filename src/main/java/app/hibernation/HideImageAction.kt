/*
 * Fallback passed to setImageResourceNameOrElse; sets the ImageView to GONE, so it takes no layout
 * space.
 */
package app.hibernation

import android.view.View
import android.widget.ImageView

internal object HideImageAction : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) {
        imageView.visibility = View.GONE
    }
}
