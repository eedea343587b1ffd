/*
 * Text view that is always laid out as a square, with each side equal to the width its measurement
 * produces.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class OnBoardingRenewalSquareView
        extends CustomTextView
{

    public OnBoardingRenewalSquareView(Context context)
    {
        super(context);
    }

    public OnBoardingRenewalSquareView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OnBoardingRenewalSquareView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The incoming height is ignored: the parent class first measures with the given specs,
        // then the measured width is used for both sides, so a view measured 120 px wide and 40 px
        // tall ends up 120 by 120.
        final int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
