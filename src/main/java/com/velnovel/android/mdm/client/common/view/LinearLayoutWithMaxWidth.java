/*
 * A LinearLayout subclass whose onMeasure passes both measure specs to LinearLayout unchanged, so
 * it measures exactly as LinearLayout does; the constructors only forward their arguments.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutWithMaxWidth extends LinearLayout
{
    public LinearLayoutWithMaxWidth(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    public LinearLayoutWithMaxWidth(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
}
