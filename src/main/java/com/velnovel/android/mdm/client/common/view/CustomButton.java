/*
 * A compound button that inflates a layout into this LinearLayout and drives the label TextView
 * inside it. The two- and three-argument constructors call initView, which reads the label text,
 * size and typeface index from the view's styled attributes, sets the theme's button background
 * and applies the theme text color through setTextColor. setTextColor records each color it
 * applies, so setClickable can switch between that color and the disabled color. Click listeners
 * and text are passed on to the label.
 */
package com.velnovel.android.mdm.client.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.resources.ButtonStyleables;
import com.velnovel.android.mdm.client.common.TypefaceLoader;
import com.velnovel.android.mdm.client.common.TypefaceStyle;
import com.velnovel.android.mdm.client.common.utils.ThemeResources;

public class CustomButton extends LinearLayout
{
    /**
     * Last color given to setTextColor; setClickable(true) puts it back on the label.
     */
    private int storedColor;
    private Context context;
    private AttributeSet attrs;
    private TextView labelView;

    public CustomButton(final Context context)
    {
        super(context);
    }

    public CustomButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomButton(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    /**
     * True restores the color last passed to setTextColor, or the theme text color if that was never called.
     * False shows the theme's disabled color.
     */
    @Override
    public void setClickable(final boolean clickable)
    {
        super.setClickable(clickable);
        final TypedArray styledAttributes = this.context.obtainStyledAttributes(this.attrs, ButtonStyleables.customButton, 0, 0);

        if (clickable)
        {
            this.labelView.setTextColor(this.storedColor);
        }
        else
        {
            this.labelView.setTextColor(ThemeResources.resolveColor(getContext(), R.attr.disabled));
        }
        this.labelView.setClickable(clickable);
        styledAttributes.recycle();
    }

    @Override
    public void setOnClickListener(final OnClickListener listener)
    {
        // The listener is attached to the label only, so a tap registers where the label is, not
        // on the whole layout.
        this.labelView.setOnClickListener(listener);
    }

    public final void setButtonText(final CharSequence text)
    {
        this.labelView.setText(text);
    }

    private void initView()
    {
        // Inflating with this as root attaches the layout's children here, so the lookups below
        // can find button_text and root.
        inflate(this.context, R.layout.custom_button, this);

        final TypedArray styledAttributes = this.context.obtainStyledAttributes(this.attrs, ButtonStyleables.customButton, 0, 0);
        // Index 1 holds the text, index 2 the size and index 0 the typeface. The two defaults, 0
        // and -1, mark a value as absent and are tested below.
        final String textValue = styledAttributes.getString(1);
        final float textSize = styledAttributes.getDimension(2, 0);
        final int typeFaceValue = styledAttributes.getInt(0, -1);

        this.labelView = (TextView) this.getRootView().findViewById(R.id.button_text);
        
        final LinearLayout mainLayout = (LinearLayout)this.getRootView().findViewById(R.id.root);
        
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	mainLayout.setBackground(ThemeResources.getButtonBackground(this.context));
        }
        else
        {
        	mainLayout.setBackgroundDrawable(ThemeResources.getButtonBackground(this.context));
        }
        
        this.labelView.setText(textValue);
        // This goes through setTextColor rather than the label directly, so storedColor starts as
        // the theme color.
        setTextColor(ThemeResources.resolveColor(getContext(), R.attr.text_color_stock_dialog));
        // The attribute is an index into TypefaceStyle; the -1 default or an out-of-range value
        // leaves the label's typeface as it is.
        if (0 <= typeFaceValue && typeFaceValue < TypefaceStyle.values().length)
        {
            final Typeface typeface = TypefaceLoader.getTypeface(this.context, TypefaceStyle.values()[typeFaceValue]);
            if (typeface != null)
            {
                this.labelView.setTypeface(typeface);
            }
        }
        if (textSize > 0)
        {
            // getDimension has already converted the value to pixels, so the unit here is PX to
            // avoid scaling it twice.
            this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        styledAttributes.recycle();
    }
    
    public final void setTextColor(int color)
    {
        storedColor = color;
        labelView.setTextColor(color);
    }
}
