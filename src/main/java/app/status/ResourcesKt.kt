/*
 * Resource helpers: an identifier lookup that maps the not-found value to null, and wrappers that
 * turn a resource's styled text into spannable objects.
 */
package app.status

import android.content.res.Resources
import android.text.SpannableString
import android.text.SpannableStringBuilder

fun Resources.getIdentifierOrNull(name: String, defType: String?, defPackage: String?): Int? {
    // getIdentifier returns 0 when nothing matches, so 0 becomes null.
    return getIdentifier(name, defType, defPackage).let { if (it == 0) null else it }
}

fun Resources.getSpannableString(id: Int): SpannableString {
    return SpannableString.valueOf(getText(id))
}

fun Resources.getSpannableBuilder(id: Int): SpannableStringBuilder {
    return SpannableStringBuilder.valueOf(getText(id))
}
