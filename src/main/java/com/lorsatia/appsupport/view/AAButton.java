/*
 * Auto-shrinking single-line, centred button. It takes the text size from its layout as the
 * largest size and a dimension resource as the smallest. Whenever it is measured, its width
 * changes or its text changes, fitTextToWidth resets to the largest size and steps down one pixel
 * at a time until the text fits between the paddings or the smallest size is reached. Disabled
 * buttons are drawn at half opacity.
 */
package com.lorsatia.appsupport.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.velnovel.android.mdm.R;

public class AAButton extends AppCompatButton {

    /**
     * Both values are in pixels: maxTextSize is the starting size for every fit, and minTextSize
     * is the floor that the shrink loop never goes below.
     */
    public float minTextSize, maxTextSize;

    public AAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTextDefaults();
    }

    public AAButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTextDefaults();
    }

    public final void setupTextDefaults() {
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        // Read right after super has applied the XML attributes, so the layout's textSize becomes
        // the upper bound; because each fit restarts here, text can grow back after it has been
        // shrunk.
        maxTextSize = getTextSize();
        minTextSize = getResources().getDimensionPixelSize(R.dimen.min_text_size);
        getTextColors();
    }

    public final void fitTextToWidth(int widthSpec, String text) {
        if (widthSpec <= 0) {
            return;
        }

        // Only the left and right padding are subtracted from the width the text may use.
        int padding = getPaddingLeft() + 0 + getPaddingRight();
        int availableSpace = widthSpec - padding;
        Paint textPaint = this.getPaint();

        float trySize = maxTextSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        // The view's own paint is measured, so each setTextSize changes the next measureText; e.g.
        // max 40, min 24: text too wide at 40 is retried at 39, 38, and so on, stopping at the
        // first size that fits or at 24 even if it still overflows.
        while ((trySize > minTextSize) && (textPaint.measureText(text) > availableSpace)) {
            trySize -= 1.0;
            if (trySize <= minTextSize) {
                trySize = minTextSize;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
                break;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec size is used whatever its mode, so a zero size under UNSPECIFIED is ignored by
        // the guard in fitTextToWidth.
        fitTextToWidth(MeasureSpec.getSize(widthMeasureSpec), getText().toString());
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height-only changes keep the current size.
        if (w != oldw) {
            fitTextToWidth(w, getText().toString());
        }
    }

    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        String value = text.toString();
        // getWidth() is 0 before the first layout, so the guard skips fitting until onMeasure
        // runs.
        fitTextToWidth(getWidth(), value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setAlpha(1f);
        } else {
            setAlpha(0.5f);
        }
    }

    /**
     * Takes pixels and does not refit; the new floor applies from the next measure, resize or text
     * change.
     */
    public void setMinTextSize(int size) {
        minTextSize = size;
    }
}
