/*
 * Draws a filled, anti-aliased oval across the whole view, then lets the text superclass draw over
 * it, which puts a bubble behind the text. The fill color is read once at construction into one
 * Paint, and onDraw reuses one RectF, so drawing allocates nothing.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.velnovel.android.mdm.R;

public class DateBubbleView extends CustomTextView
{
    public Paint paint;
    public RectF bounds;

	public DateBubbleView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
        initBubble(attrs);
	}

	public DateBubbleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
        initBubble(attrs);
	}

    /**
     * Fill color comes from the bubbleColor attribute. It is red when the attribute is unset or attrs is
     * null.
     */
    public final void initBubble(AttributeSet attrs)
    {
        int color = Color.RED;
        if(attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DateBubbleView);
            color = a.getColor(R.styleable.DateBubbleView_bubbleColor,Color.RED);
            a.recycle();
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);

        bounds = new RectF(0,0,0,0);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        int width  = getWidth();
        int height = getHeight();

        // The oval is fitted to the current size on each draw, so it follows resizes; a 120x60
        // view gives a 120-wide, 60-tall ellipse.
        bounds.set(0,0,width,height);
        canvas.drawOval(bounds,paint);

        // The superclass draws after the oval, so the text stays on top of the bubble.
        super.onDraw(canvas);
    }
}
