/*
 * Span that sets a given Typeface object on the paint for both measuring and drawing, faking bold
 * or italic when the paint's previous typeface had that style and the new one does not.
 */
package com.velnovel.android.mdm.client.common;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan
{

    private final Typeface mTypeface;


    public CustomTypefaceSpan(final String pFamily, final Typeface pTypeface)
    {

        super(pFamily);
        mTypeface = pTypeface;

    }


    @Override
    public void updateDrawState(final TextPaint pDrawableToUpdate)
    {

        applyStyle(pDrawableToUpdate, mTypeface);
    }


    @Override
    public void updateMeasureState(final TextPaint pDrawable)
    {

        applyStyle(pDrawable, mTypeface);
    }


    private static void applyStyle(final Paint pPaint, final Typeface pTypeface)
    {

        int oldStyle;

        final Typeface old = pPaint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // E.g. old BOLD_ITALIC (3) with a NORMAL typeface gives 3 & ~0 = 3, faking both; a null
        // old typeface counts as style 0, faking nothing.
        final int fake = oldStyle & ~pTypeface.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            pPaint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            pPaint.setTextSkewX(-0.25f);
        }

        pPaint.setTypeface(pTypeface);
    }

}
