/*
 * Shrinks single-line, centred radio-button text to fit its width in the same way AAButton does,
 * but with no resource floor. Each fit starts from the size set in the layout and drops one pixel
 * at a time until measureText fits the width minus the horizontal padding; the size can go down to
 * zero.
 */
package com.lorsatia.appsupport.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

public class AARadioButton extends AppCompatRadioButton {

    /**
     * Pixel text size captured at construction; every fit starts from it so the text can grow
     * again when space allows.
     */
    public float maxTextSize;

    public AARadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        maxTextSize = getTextSize();
        getTextColors();
    }

    public AARadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        maxTextSize = getTextSize();
        getTextColors();
    }

    public final void fitTextToWidth(int widthSpec, String text) {
        if (widthSpec <= 0) {
            return;
        }

        int padding = getPaddingLeft() + 0 + getPaddingRight();
        int availableSpace = widthSpec - padding;
        Paint textPaint = this.getPaint();

        float trySize = maxTextSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        // E.g. start at 30 px with 150 px available: while the text measures wider, it is retried
        // at 29, 28 and so on; if nothing fits, trySize reaches 0 and the loop breaks without
        // applying it.
        while ((trySize > 0) && (textPaint.measureText(text) > availableSpace)) {
            trySize -= 1.0;
            if (trySize <= 0) {
                trySize = 0;
                break;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
        // Re-applies the last tried size, which is how the zero size from the break case reaches
        // the view; in every other case it repeats the size already set.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fitTextToWidth(MeasureSpec.getSize(widthMeasureSpec), getText().toString());
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextToWidth(w, getText().toString());
        }
    }

    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        String value = text.toString();
        fitTextToWidth(getWidth(), value);
    }
}
