/*
 * Draws a progress pie into a fixed 200×200 bitmap and hands it to the ImageView to show. The pie
 * is a thin outline circle plus a filled wedge whose sweep matches progress. Each setter stores
 * its value, redraws the whole bitmap and invalidates, so nothing appears until a setter is first
 * called.
 */
package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velnovel.android.mdm.AppResources;

public class BasicPieView extends ImageView {

	private float progress = 0f;
	private int color = AppResources.ColorIds.pieDefault;
	private Canvas canvas;
	private Bitmap bitmap = null;
	private Paint paint = null;

	public BasicPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setColor(color);
	}
	
	public final void setProgress(float progressToSet) {
		progress = progressToSet;
		renderPie();
		invalidate();
	}

	public final void setColor(int colorToSet) {
		color = colorToSet;
		paint.setColor(color);
		renderPie();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void renderPie() {
		float degrees = 0;
		
		bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		RectF rect = new RectF();
		// Insetting by 2 keeps the 2-pixel outline inside the 200×200 bitmap.
		rect.left = 2;
		rect.top = 2;
		rect.right = 198;
		rect.bottom = 198;

		// The color field holds a color resource id
		paint.setColor(getResources().getColor(color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawArc(rect, 0, 360, true, paint);
							
		// The sweep runs clockwise from the 3 o'clock position: progress 0.25 gives 90 degrees and
		// 1.0 gives a full disc. The value is not clamped.
		degrees = 360 * progress;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		canvas.drawArc(rect, 0, degrees, true, paint);

		this.setImageBitmap(bitmap);
	}

}
