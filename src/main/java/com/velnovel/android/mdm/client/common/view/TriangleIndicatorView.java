/*
 * Draws a filled triangle pointing up, with its base along the bottom edge and its apex at the top
 * middle of the view. The color comes from an attribute at construction and can be changed later
 * through setColor, which redraws.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.velnovel.android.mdm.R;

public class TriangleIndicatorView extends View
{
    public Paint fillPaint;
    public Path trianglePath;


    public TriangleIndicatorView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        initPaint(attrs);
    }

    public TriangleIndicatorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
        initPaint(attrs);
    }

    /**
     * Color comes from the triangleColor attribute. It is red when the attribute is unset or attrs is null.
     */
    public final void initPaint(AttributeSet attrs)
    {
        int color = Color.RED;
        if(attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TriangleIndicatorView);
            color = a.getColor(R.styleable.TriangleIndicatorView_triangleColor,Color.RED);
            a.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);

        // One Path is kept and rebuilt on each draw instead of being allocated every frame.
        trianglePath = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
        final int startX  = 0;
        // The width is halved in integer arithmetic: a width of 101 puts the apex at x 50, so with
        // an odd width the apex sits half a pixel left of center.
        final int midX    = Math.round(w / 2);
        final int endX    = startX + w;

        final int startY  = h;
        final int midY    = 0;
        final int endY    = h;

        // Reset clears the previous outline so the new triangle matches the current size.
        trianglePath.reset();

        trianglePath.moveTo(startX,startY);
        trianglePath.lineTo(midX,midY);
        trianglePath.lineTo(endX,endY);
        trianglePath.lineTo(startX,startY);
        trianglePath.close();

        canvas.drawPath(trianglePath,fillPaint);
    }

    public void setColor(int color)
    {
        fillPaint.setColor(color);
        // invalidate schedules onDraw, so the new color shows without any other change.
        invalidate();
    }
}
