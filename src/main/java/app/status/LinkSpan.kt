/*
 * A clickable text span that forwards clicks to a lambda and lets the caller choose whether the
 * link is underlined.
 */
package app.status

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class LinkSpan(val clickAction: (View) -> Unit, val underlined: Boolean) : ClickableSpan() {
    override fun onClick(widget: View) {
        clickAction.invoke(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        // super applies the link colour and underline; the next line then overrides only the
        // underline.
        super.updateDrawState(ds)
        ds.isUnderlineText = underlined
    }
}
