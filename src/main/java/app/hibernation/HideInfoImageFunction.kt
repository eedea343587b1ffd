/*
 * Fallback that HibernationInfoFragment passes to setImageResourceNameOrElse; it sets the image to
 * GONE.
 */
package app.hibernation

import android.view.View
import android.widget.ImageView

internal object HideInfoImageFunction : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) {
        imageView.visibility = View.GONE
    }
}
