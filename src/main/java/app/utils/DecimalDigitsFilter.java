package app.utils;

import android.text.InputFilter;
import android.text.Spanned;

public final class DecimalDigitsFilter implements InputFilter {
    public final int maxDigits = 4;

    // Rejects input past the length limit (one more when a decimal separator is present) and a second separator.
    public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        boolean contains = spanned.toString().contains(",") || spanned.toString().contains(".");
        // null keeps the typed text and "" drops it. For example, "12.3" has length 4, which is
        // under 5, so one more character fits. "1234" is already full.
        return ((contains || spanned.length() < this.maxDigits) && (!contains || spanned.length() < this.maxDigits + 1)) ? (contains && (charSequence.toString().contains(".") || charSequence.toString().contains(","))) ? "" : null : "";
    }
}
