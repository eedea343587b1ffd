/*
 * Builds a clickable RelativeLayout from two children, a text view and an icon view, and sets both
 * up from the IcomoonIconButton attributes in one pass over a TypedArray. The iconPosition bits
 * choose RelativeLayout rules that pin the icon to an edge and, for an icon that is only at the
 * top or only at the bottom, place the text below or above it. Text color, the enabled state and
 * later text or icon changes are passed on to the children, which the public fields expose.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnovel.android.mdm.R;

public class IcomoonIconButton extends RelativeLayout
{
    public CustomTextView textView;
    public IcomoonIcon iconView;



    public IcomoonIconButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public IcomoonIconButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initLayout(context, attrs);
    }




    /**
     * Builds the text and icon children from styled attributes. The indices refer to positions in
     * R.styleable.IcomoonIconButton.
     */
    public final void initLayout(Context context, AttributeSet attrs)
    {
        RelativeLayout.LayoutParams textParams;
        RelativeLayout.LayoutParams iconParams;

        // The layout itself is made clickable so it receives click events; the children are not
        // made clickable here.
        this.setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IcomoonIconButton);
        // A true autoSize flag picks the auto-sizing text view. Anything else gives a plain
        // CustomTextView.
        if(a.getBoolean(R.styleable.IcomoonIconButton_autoSize,false)) textView = new AutoSizeTextView(context);
        else textView = new CustomTextView(context);

        textView.applyFont(a.getInt(R.styleable.IcomoonIconButton_typeface,0),context);
        textView.setGravity(a.getInt(R.styleable.IcomoonIconButton_android_gravity,Gravity.CENTER));
        // An unset textSize reads as 0; the unit is pixels because getDimensionPixelSize has
        // already converted the dimension.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,a.getDimensionPixelSize(R.styleable.IcomoonIconButton_android_textSize,0));
        textView.setText(a.getString(R.styleable.IcomoonIconButton_android_text));
        // Text is kept to one line and cut with an ellipsis at the end when it is too wide.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);



        iconView = new IcomoonIcon(context);
        // A generated id lets the text's BELOW and ABOVE rules refer to the icon.
        iconView.setId(View.generateViewId());
        iconView.setupFont(context);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX,a.getDimensionPixelSize(R.styleable.IcomoonIconButton_iconTextSize,0));
        iconView.setText(a.getString(R.styleable.IcomoonIconButton_iconText));
        iconView.setPadding(a.getDimensionPixelSize(R.styleable.IcomoonIconButton_iconPaddingLeft,0),a.getDimensionPixelSize(R.styleable.IcomoonIconButton_iconPaddingTop,0),a.getDimensionPixelSize(R.styleable.IcomoonIconButton_iconPaddingRight,0),a.getDimensionPixelSize(R.styleable.IcomoonIconButton_iconPaddingBottom,0));

        int color = a.getColor(R.styleable.IcomoonIconButton_android_textColor,0);
        // A state list, when the attribute yields one, lets both children change color with their
        // state; with no textColor attribute, both keep their default colors.
        ColorStateList colorStates = a.getColorStateList(R.styleable.IcomoonIconButton_android_textColor);
        if(colorStates != null)
        {
            iconView.setTextColor(colorStates);
            textView.setTextColor(colorStates);
        }
        else if(color != 0)
        {
            iconView.setTextColor(color);
            textView.setTextColor(color);
        }


        textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        // icon position is a bit set: 1 left, 2 right, 4 top, 8 bottom
        int iconPosition = a.getInteger(R.styleable.IcomoonIconButton_iconPosition,1);
        boolean iconLeft = (iconPosition & 1) > 0;
        boolean iconRight = (iconPosition & 2) > 0;
        boolean iconTop = (iconPosition & 4) > 0;
        boolean iconBottom = (iconPosition & 8) > 0;



        // The text always spans the full width and always gets CENTER_VERTICAL; only an icon that
        // is only at the top or only at the bottom adds a rule placing the text relative to it.
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if(iconLeft)
        {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if(!iconBottom && !iconTop) iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if(iconRight && !iconLeft)
        {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if(!iconBottom && !iconTop) iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if(iconTop)
        {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // A top icon is centered horizontally and pushes the text below it only when no side
            // bit is set; with a side bit it stays in that top corner.
            if(!iconLeft && !iconRight)
            {
                iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textParams.addRule(RelativeLayout.BELOW, iconView.getId());
            }
        }
        if(iconBottom && !iconTop)
        {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if(!iconLeft && !iconRight)
            {
                iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textParams.addRule(RelativeLayout.ABOVE, iconView.getId());
            }
        }

        // The icon is added first, so the text, added after it, draws on top wherever the two
        // overlap.
        this.addView(iconView,iconParams);
        this.addView(textView,textParams);
        // Recycled only after the last attribute read.
        a.recycle();
    }


    /**
     * The children change along with this layout's own enabled state.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    /**
     * Both setters only replace a child's text; the layout rules built in initLayout stay as they
     * are.
     */
    public void setIcon(String text)
    {
        iconView.setText(text);
    }

    public void setText(String text)
    {
        textView.setText(text);
    }
}
