/*
 * Draws a row of dots, one per unique page, with the current page's dot filled and the others
 * outlined. A bound ViewPager2 reports page changes through pageChangeListener, which maps the
 * position into the dot range and redraws, and setCurrentItem moves the pager the other way.
 * setViewPager needs a pager that already has an adapter, and setUniquePages needs a positive
 * count before any page is selected.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.velnovel.android.mdm.R;

public class MdmCircleViewPager2Indicator extends View
{
    public final float spacing;
    public final float radius;
    public final float verticalOffset;
    public final Paint strokePaint = new Paint();
    public final Paint fillPaint = new Paint();
    public int uniquePages;
    public int currentPage;
    public ViewPager2 viewPager;

    public MdmCircleViewPager2Indicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MdmCircleViewPager2Indicator, 0, 0);
        final int fillColor, strokeColor;
        try
        {
            // getDimension defaults are raw pixels: when unset, the gap and the radius are 4 px
            // and the dots' center y is 0.
            spacing = typedArray.getDimension(R.styleable.MdmCircleViewPager2Indicator_mdmDotGap, 4);
            radius = typedArray.getDimension(R.styleable.MdmCircleViewPager2Indicator_mdmDotRadius, 4);
            verticalOffset = typedArray.getDimension(R.styleable.MdmCircleViewPager2Indicator_mdmDotCenterY, 0);
            fillColor = typedArray.getColor(R.styleable.MdmCircleViewPager2Indicator_mdmDotSolidColor, Color.BLACK);
            strokeColor = typedArray.getColor(R.styleable.MdmCircleViewPager2Indicator_mdmDotEdgeColor, Color.BLACK);
        }
        finally
        {
            typedArray.recycle();
        }
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The width is halved in integer arithmetic, so 201 px gives a center of 100. With radius
        // 4, gap 4 and 3 pages, totalLength is (4+8)*3-4 = 32, offset starts at 84, and the circle
        // centers land at 84, 96 and 108.
        float centerX = getWidth() / 2;
        float totalLength = (spacing + 2 * radius) * uniquePages - spacing;
        // center align
        float offset = centerX - totalLength / 2f;
        canvas.save();
        for (int i = 0; i < uniquePages; i++)
        {
            // Compares against currentPage, so the filled dot follows the page most recently
            // selected or set.
            final Paint paint = (i == getCurrentItem()) ? fillPaint : strokePaint;
            canvas.drawCircle(offset, verticalOffset, radius, paint);
            offset += (2 * radius + spacing);
        }
        canvas.restore();
    }

    public void setCurrentItem(int currentItem)
    {
        if (viewPager == null)
        {
            throw new IllegalStateException("ViewPager2 has not been bound.");
        }
        viewPager.setCurrentItem(currentItem);
        // Stored as given, without the modulo that the page callback applies.
        this.currentPage = currentItem;
        invalidate();
    }

    public void setViewPager(ViewPager2 view)
    {
        // Binding the same pager again returns early, so the callback is never registered on it
        // twice.
        if (viewPager == view)
        {
            return;
        }
        ViewPager2.OnPageChangeCallback pageChangeListener = this.pageChangeListener;
        if (viewPager != null)
        {
            // The callback is removed from the previously bound pager before the new pager is
            // checked.
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        if (view.getAdapter() == null)
        {
            throw new IllegalStateException("ViewPager2 does not have adapter instance.");
        }

        viewPager = view;
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        invalidate();
    }

    // Keeps the highlighted dot in step with the pager's current page
    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback()
    {
        @Override
        public final void onPageSelected(int position)
        {
            // Positions past the dot count wrap around: position 7 with 3 unique pages lights dot
            // 1. A uniquePages of 0 makes this modulo throw ArithmeticException.
            currentPage = position % uniquePages;
            invalidate();
        }
    };

    public int getCurrentItem()
    {
        return currentPage;
    }

    public void setUniquePages(int uniquePages)
    {
        // Does not redraw by itself; the new count appears on the next invalidate.
        this.uniquePages = uniquePages;
    }
}
