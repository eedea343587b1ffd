/*
 * An (ImageView) -> Unit action, usable as the defaultAction of setImageResourceNameOrElse, that
 * throws IllegalArgumentException naming the drawable that must be supplied.
 */
package app.status

import android.widget.ImageView

private class MissingImageAction : (ImageView) -> Unit {
    private val resourceName = "ic_as_review_consent_image"
    override fun invoke(imageView: ImageView) {
        throw IllegalArgumentException("No image drawable provided. " +
                "Make sure to include a drawable with the name $resourceName.")
    }
}
