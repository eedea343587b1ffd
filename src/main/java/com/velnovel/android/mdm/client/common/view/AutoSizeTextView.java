/*
 * Keeps a single-line text view's text within its width by shrinking the font from the size it had
 * at construction. Width changes, text changes and measure passes each rerun fitTextToWidth. That
 * method tries sizes on a separate measuring paint and applies only the final size, in pixels.
 * Text never grows past initialTextSize, and every fit starts from that size, so text that shrank
 * grows back when space allows.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

public class AutoSizeTextView extends CustomTextView {

    /**
     * Captured after setSingleLine in each constructor, in pixels. It is the ceiling that every
     * fit restarts from.
     */
    public final float initialTextSize;
    /** Copy of the view's paint that the fit measures with, so trial sizes never touch the view. */
    private final TextPaint measurePaint = new TextPaint();

    public AutoSizeTextView(Context context) {
        super(context);
        setSingleLine();
        initialTextSize = getTextSize();
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        initialTextSize = getTextSize();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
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

    /**
     * The fit runs on the width the parent offers before super measures, so the measurement uses
     * the size just chosen.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final String content = getText().toString();
        fitTextToWidth(measuredWidth, content);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void fitTextToWidth(int width, String content) {
        float textSize;
        // A width of zero, as before the first layout or while TextView's constructor sets text,
        // skips fitting. This also keeps those early calls away from fields that are not yet
        // initialized.
        if (width > 0) {
            final int availableWidth = width - getPaddingLeft() - getPaddingRight();
            textSize = initialTextSize;
            measurePaint.set(getPaint());
            measurePaint.setTextSize(textSize);
            // Steps down one pixel per loop, with one measureText call per step, so starting at
            // 40px can take up to 40 measurements. If nothing above 0 fits, size 0 is applied.
            while ((textSize > 0) && (measurePaint.measureText(content) > availableWidth)) {
                textSize -= 1;
                if (textSize <= 0) {
                    textSize = 0;
                    break;
                }
                measurePaint.setTextSize(textSize);
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
}
