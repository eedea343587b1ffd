/*
 * A String.format-like substitution that edits a SpannableStringBuilder in place, so spans in the
 * template and in Spanned arguments survive. Each specifier matched by formatRegex is formatted on
 * its own with String.format and spliced back. A running offset keeps positions right as the
 * replacements change the text's length.
 */
package app.status

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import java.util.Locale

/**
 * Groups: argument index ("n$", "<" or empty), then flags, width and precision, then the
 * conversion, which is one letter other than t/T, or t/T followed by a letter.
 */
private val formatRegex = """%([0-9]+\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])""".toRegex()

fun SpannableStringBuilder.formatInPlace(vararg args: Any) {
    val locale = Locale.getDefault()
    val argsCopy = args.copyOf()
    var index = -1
    var offset = 0
    // Matches come from a snapshot string, so their ranges refer to the unedited text.
    formatRegex.findAll(this.toString()).toList().forEach {
        val (argumentIndex, flags, conversion) = it.destructured
        val substitution = when {
            conversion == "%" -> "%"
            conversion == "n" -> "\n"
            else -> {
                // An explicit "n$" index does not move the sequential index
                val i = when {
                    // Plain specifiers advance the index and "<" reuses the last one, so "%s %<s
                    // %s" uses arguments 0, 0 and 1.
                    argumentIndex == "" -> ++index
                    // "2$" becomes index 1.
                    argumentIndex != "<" -> argumentIndex.substring(0, argumentIndex.length-1).toInt()-1
                    else -> index
                }
                val arg = argsCopy[i]
                when (conversion) {
                    "s" -> when (arg) {
                        is Spanned -> arg
                        else -> String.format(locale, "%$flags$conversion", arg)
                    }
                    else -> String.format(locale, "%$flags$conversion", arg)
                }
            }
        }
        // Earlier replacements have shifted the text, so the original range is moved by offset.
        this.replace(it.range.first + offset, it.range.last + 1 + offset, substitution)
        // For example, replacing "%d" (2 characters) with "123" adds 1 to offset.
        offset += substitution.length - (it.range.last + 1 - it.range.first)
    }
}

fun SpannableString.applyBold() {
    // Makes the whole current text bold.
    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

fun SpannableString.applyClickSpan(onClick: (View) -> Unit) {
    // With INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span and text appended at the
    // end does not.
    setSpan(LinkSpan(onClick, false), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
}
