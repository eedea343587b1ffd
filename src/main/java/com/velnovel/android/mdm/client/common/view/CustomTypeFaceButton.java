/*
 * A single-line, centred Button that loads its font from the same typeface attribute as
 * CustomTextView, shrinks its label to fit its width and drops to half opacity when disabled. The
 * constructors apply the font before recording initialTextSize. Every width, text or measure
 * change reruns fitTextToWidth from that ceiling. Each trial size is set on the button's own paint
 * and measured there, so the view's text size changes at every step.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.velnovel.android.mdm.R;

import app.hibernation.Logger;

import font.FontFamily;
import font.FontLoader;

public class CustomTypeFaceButton extends Button {

    /**
     * The size in pixels after the font and the single-line limit are applied. Every fit restarts
     * from it.
     */
    public float initialTextSize;

    public CustomTypeFaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        initialTextSize = getTextSize();
        getTextColors();
    }

    public CustomTypeFaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        initialTextSize = getTextSize();
        getTextColors();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a change in width refits, so a change in height alone keeps the current size.
        if (w != oldw) {
            fitTextToWidth(w, getText().toString());
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        final String content = text.toString();
        final int measuredWidth = getWidth();
        fitTextToWidth(measuredWidth, content);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Here super measures first and the fit follows, so the measured size uses the size in
        // force before the fit. A setTextSize call that changes the size then asks for another
        // layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final String content = getText().toString();
        fitTextToWidth(measuredWidth, content);
    }

    public final void fitTextToWidth(int width, String content) {
        float textSize;
        if (width > 0) {
            // A width of zero, as from getWidth() before the first layout or while the constructor
            // sets text, skips the fit.
            final int availableWidth = width - getPaddingRight() - getPaddingLeft();
            textSize = initialTextSize;
            // Resetting to the ceiling first lets a label that shrank grow back, for example after
            // shorter text replaces longer text.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Each step resizes the live paint that is measured next. Starting at 30px, a label
            // that fits at 26px but not at 27px takes four steps: 29, 28, 27, 26.
            while ((textSize > 0) && (getPaint().measureText(content) > availableWidth)) {
                textSize -= 1;
                if (textSize <= 0) {
                    textSize = 0;
                    break;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // Applies the final size once more. After a break at 0, this is the only call that
            // sets size 0.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Uses the typeface attribute as an ordinal into FontFamily, defaulting to 0. An out-of-range ordinal
     * throws. A null typeface is logged and the default kept.
     */
    public final void applyCustomFont(Context context, AttributeSet attrs) {
        // Reads CustomTextView's styleable, so in XML the button takes the same typeface attribute
        // as the text views.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        int fontFamilyOrdinal = styledAttrs.getInt(R.styleable.CustomTextView_typeface, 0);
        FontFamily fontFamily = FontFamily.values()[fontFamilyOrdinal];
        Typeface customFont = FontLoader.loadTypeface(context, fontFamily);

        if (customFont == null)
            Logger.log("CustomTypeFaceButton", Logger.format("Unable to load custom font [%s]", fontFamilyOrdinal));
        else
            setTypeface(customFont);

        styledAttrs.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            setAlpha(1.0f);
        }
        else {
            setAlpha(0.5f);
        }
    }

}
