/*
 * A TextView that takes its font from a typeface attribute holding a FontFamily ordinal, loads it
 * through FontLoader and turns on linear and subpixel text on its paint. The two attribute
 * constructors share applyFont. The Context-only constructor applies none of this, so the view
 * keeps the platform font and paint flags. AutoSizeTextView builds on this class and inherits the
 * font handling.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velnovel.android.mdm.R;

import app.hibernation.Logger;

import font.FontFamily;
import font.FontLoader;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The typeface attribute holds an ordinal into FontFamily, defaulting to 0. An out-of-range
        // ordinal throws.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        int fontFamilyOrdinal = styledAttrs.getInt(R.styleable.CustomTextView_typeface, 0);
        applyFont(fontFamilyOrdinal, context);

        styledAttrs.recycle();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The same attribute read as the three-argument constructor, differing only in the super
        // call.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        int fontFamilyOrdinal = styledAttrs.getInt(R.styleable.CustomTextView_typeface, 0);
        applyFont(fontFamilyOrdinal, context);

        styledAttrs.recycle();
    }

    public final void applyFont(int fontFamilyOrdinal, Context context) {
        // getPaint returns the view's own paint, so the flags set below change how this view
        // draws.
        Paint paint = this.getPaint();
        Typeface customFont = FontLoader.loadTypeface(context, FontFamily.values()[fontFamilyOrdinal]);

        if (customFont == null)
            Logger.log("CustomTextView", Logger.format("Unable to load custom font [%s]", fontFamilyOrdinal));
        else
            setTypeface(customFont);

        // These flags are set whether or not the font loaded, so the fallback typeface also gets
        // linear and subpixel text.
        paint.setLinearText(true);
        paint.setSubpixelText(true);
    }
}
