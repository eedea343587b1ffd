/*
 * An EditText that, from either constructor, reads a typeface attribute from its XML attributes
 * and applies the matching typeface from FontLoader. If loading returns null, it logs the failure
 * and keeps the default font.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velnovel.android.mdm.R;

import app.hibernation.Logger;

import font.FontFamily;
import font.FontLoader;

public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    /**
     * The typeface attribute holds an ordinal into FontFamily, defaulting to 0. An out-of-range ordinal
     * throws. A null typeface is logged and the default is kept.
     */
    public final void applyCustomFont(Context context, AttributeSet attrs) {
        // Reads through the CustomEditText styleable, unlike the other custom views here, which
        // read CustomTextView's. The final recycle returns the array for reuse.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        int fontFamilyOrdinal = styledAttrs.getInt(R.styleable.CustomEditText_typeface, 0);
        FontFamily fontFamily = FontFamily.values()[fontFamilyOrdinal];

        Typeface customFont = FontLoader.loadTypeface(context, fontFamily);

        if (customFont == null)
            Logger.log("CustomEditText", Logger.format("Unable to load custom font [%s]", fontFamilyOrdinal));
        else
            setTypeface(customFont);

        styledAttrs.recycle();
    }

}
