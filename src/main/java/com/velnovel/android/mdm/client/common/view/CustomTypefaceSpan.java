package com.velnovel.android.mdm.client.common.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that applies a given {@link Typeface}, faking bold and italic where the typeface lacks them.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    public final Typeface typeface;

    /**
     * @param family the font family for this typeface. Examples include
     * "monospace", "serif", and "sans-serif".
     * @param typeface typeface for specified {@code family}
     */
    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        applyTypeface(drawState, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    public static void applyTypeface(Paint paint, Typeface typeface) {
        final Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0 (NORMAL).
        final int oldFamilyStyle = old == null ? 0 : old.getStyle();

        // Styles the old paint had but the new typeface lacks. For example, old BOLD|ITALIC (3)
        // and new BOLD (1) give 2 (ITALIC), which is faked with a -0.25 skew.
        final int fakeStyle = oldFamilyStyle & ~typeface.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        // typeface must be non-null, since getStyle() is called on it above.
        paint.setTypeface(typeface);
    }
}
