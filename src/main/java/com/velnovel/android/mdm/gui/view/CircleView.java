/*
 * Draws a circle outline, or a filled disc, in the colour given to setColor. It is sized to the
 * canvas clip bounds through the drawContent hook of ViewAbstractPicture. Both setters set
 * needsRedraw and invalidate.
 */
package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.velnovel.android.mdm.AppResources;

public class CircleView extends ViewAbstractPicture {

	private int color = AppResources.ColorIds.circleDefault;
	private boolean filled = false;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default is a colour resource id, while setColor takes a colour value.
		color = context.getResources().getColor(color);
	}

	public final void setColor(int colorToSet) {
		color = colorToSet;
		needsRedraw = true;
		invalidate();
	}
	
	public final void setFilled(boolean filledToSet) {
		filled = filledToSet;
		needsRedraw = true;
		invalidate();
	}
	
	@Override
	protected final void drawContent(Canvas canvas, Paint paint) {
		Rect canvasRect = canvas.getClipBounds();
		
		// Inset by the 2-pixel stroke width so the outline is not clipped; clip bounds 0,0,100,100
		// give 2,2,98,98.
		RectF rect = new RectF(canvasRect.left + 2,
				canvasRect.top + 2,
				canvasRect.right - 2,
				canvasRect.bottom - 2);
		paint.setColor(color);
		if (filled) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		paint.setStrokeWidth(2);
		// filled is also passed as useCenter; with a full 360-degree sweep the shape is the same
		// circle either way.
		canvas.drawArc(rect, 0, 360, filled, paint);
	}
}
