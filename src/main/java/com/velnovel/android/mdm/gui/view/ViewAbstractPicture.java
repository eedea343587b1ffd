package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * A view that draws its content into a cached bitmap and draws that bitmap. Subclasses set
 * needsRedraw when their content changes; the next draw renders it again.
 */
public abstract class ViewAbstractPicture extends View
{
    protected final DisplayMetrics displayMetrics;
    protected boolean needsRedraw = true;
    private Bitmap cachedBitmap;

    public ViewAbstractPicture(Context context)
    {
        super(context);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public ViewAbstractPicture(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        needsRedraw = true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0)
        {
            return;
        }
        if (cachedBitmap == null || needsRedraw)
        {
            cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            drawContent(new Canvas(cachedBitmap), paint);
            needsRedraw = false;
        }
        canvas.drawBitmap(cachedBitmap, 0, 0, null);
    }

    protected final float dpToPx(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    protected final float spToPx(float sp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }

    /** Draws the content into the cached bitmap's canvas. */
    protected abstract void drawContent(Canvas canvas, Paint paint);
}
