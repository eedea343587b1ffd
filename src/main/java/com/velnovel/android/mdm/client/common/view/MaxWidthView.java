/*
 * A plain View that caps its measured width at the android:maxWidth attribute, read once in the
 * constructor; with the attribute unset the cap is Integer.MAX_VALUE and never applies.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.velnovel.android.mdm.R;

public class MaxWidthView extends View
{
    public final int maxWidth;


    public MaxWidthView(Context context, AttributeSet attrs)
    {
        super(context,attrs);

        TypedArray a =getContext().obtainStyledAttributes(attrs,R.styleable.MaxWidthView);
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthView_android_maxWidth,Integer.MAX_VALUE);
        a.recycle();
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Only the size shrinks and the mode is kept: an AT_MOST 1080 spec with maxWidth 600
        // becomes AT_MOST 600. A cap of 0 is ignored.
        if(maxWidth > 0 && maxWidth < measuredWidth)
        {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth,View.MeasureSpec.getMode(widthMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
}
