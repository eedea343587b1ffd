package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.velnovel.android.mdm.R;

import app.hibernation.Logger;

import font.FontFamily;
import font.FontLoader;

/**
 * A Button which uses one of the app's custom fonts, chosen through a styled attribute,
 * instead of a system font.
 */
public class CustomTypefaceToggleButton extends Button
{
	public CustomTypefaceToggleButton(Context context, AttributeSet attrs)
	{
		super(context,attrs);
        loadTypeface(context,attrs);
	}

	public CustomTypefaceToggleButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
        loadTypeface(context, attrs);
	}



    public final void loadTypeface(Context context, AttributeSet attrs)
    {
        // The typeface attribute holds a FontFamily ordinal. It defaults to 0, the first constant. The
        // value must be a valid ordinal, or values()[] throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        int intTypeface = a.getInt(R.styleable.CustomEditText_typeface, 0);

        Typeface typeface = FontLoader.loadTypeface(context,FontFamily.values()[intTypeface]);
        // A null typeface is only logged, and the button keeps its default font.
        if(typeface == null) Logger.error("CustomTypefaceToggleButton", Logger.format("Unable to load custom font [%s]",intTypeface));
        else setTypeface(typeface);
        a.recycle();
    }
}
