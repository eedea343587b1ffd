/*
 * Renders a glass image clipped to a rounded rectangle that fills the view. On the first draw the
 * glass drawable is scaled to the view's current size and cached. Every draw then builds a fresh
 * view-sized bitmap, paints a rounded-rectangle mask into it and composites the glass through the
 * mask, so the corners outside the curve stay transparent.
 */
package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.velnovel.android.mdm.AppResources;

/**
 * ProgressGlassView
 * 
 * Progress view that shows a progress glass-style progress bar
 * 
 */
public class ProgressGlassView extends ImageView {
	private static final String TAG = "ProgressGlassView";
	private static final int CORNER_RADIUS_DP = 5;

	private Context mContext;
	private Bitmap glassBitmap = null;

	// Common Misc. Variables
	private final DisplayMetrics mDisplayMetrics;
	
	private float radius;

	public ProgressGlassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// Misc. value setup
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		// The radius is converted to pixels once here; at density 2.0 the 5 dp corner becomes 10
		// px.
		radius = pxFromDip(CORNER_RADIUS_DP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (glassBitmap == null) {
			glassBitmap = getGlassBitmap();
		}
		
		Bitmap bmp;
		
		int width = getWidth();
		int height = getHeight();

		bmp = getRoundedCornerBitmap(mContext, radius, width, height);
		canvas.drawBitmap(bmp, 0, 0, null);
	}
	
	private Bitmap getGlassBitmap() {
		Bitmap bitmap = ((BitmapDrawable)mContext.getResources().getDrawable(AppResources.DrawableIds.progressGlass)).getBitmap();
		// Filtering is off, so scaling uses nearest-neighbour sampling.
		return Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), false);
	}

	public Bitmap getRoundedCornerBitmap(Context context, float cornerRadiusInDp, int width, int height) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// The radius arrives already in pixels from the constructor and is used unchanged.
		final float cornerRadius = cornerRadiusInDp;

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final RectF rectF = new RectF(0, 0, width, height);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		// SRC_IN keeps glass pixels only where the mask is opaque and replaces the grey with the
		// glass colours, so the area outside the rounded rectangle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(glassBitmap, 0, 0, paint);
		
		paint.setXfermode(null);

		return output;
	}

	private float pxFromDip(final float inputDip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inputDip, mDisplayMetrics);
	}
}
