/*
 * Holds reusable paints, a path and gradient stop tables for drawing a shadow; updateColors
 * derives three alpha steps from one shadow color.
 */
package ui.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

import androidx.core.graphics.ColorUtils;

/**
 * It is responsible of holding paints
 */
public final class ShadowPaints {

	@NonNull
	public final Paint shadowPaint;
	@NonNull
	public final Paint cornerPaint;
	@NonNull
	public final Paint edgePaint;
	public final Paint clearPaint;
	public final Path path;
	public int shadowStartColor;
	public int shadowMiddleColor;
	public int shadowEndColor;

	public ShadowPaints() {
		this.path = new Path();
		this.clearPaint = new Paint();
		this.shadowPaint = new Paint();
		// shadowPaint must already exist here, because updateColors sets its color.
		this.updateColors(Color.BLACK);
		this.clearPaint.setColor(Color.TRANSPARENT);
		this.cornerPaint = new Paint(Paint.DITHER_FLAG);
		this.cornerPaint.setStyle(Paint.Style.FILL);
		// Copies the corner paint, so the edge paint also dithers and fills.
		this.edgePaint = new Paint(cornerPaint);
	}

	public void updateColors(int shadowColor) {
		// Alphas 0x44, 0x14 and 0x00 are 68, 20 and 0 out of 255, so black gives about 27% opaque,
		// about 8% opaque and fully transparent.
		this.shadowStartColor = ColorUtils.setAlphaComponent(shadowColor, 0x44);
		this.shadowMiddleColor = ColorUtils.setAlphaComponent(shadowColor, 0x14);
		this.shadowEndColor = ColorUtils.setAlphaComponent(shadowColor, 0x00);
		this.shadowPaint.setColor(this.shadowStartColor);
	}

	public static final float[] threeStopPositions;

	static {
		threeStopPositions = new float[] { //
				0.F,
				0.5F,
				1.F
		};
	}

	/**
	 * Sized from the positions array, which is already filled because static initialisers run in
	 * textual order; the colors start as zeros.
	 */
	public static final int[]  threeStopColors
			= new int[threeStopPositions.length];
	public static final float[] fourStopPositions;

	static {
		// The repeated 0 makes the first two stops coincide, so the first two colors meet in a
		// hard step.
		fourStopPositions = new float[] {
				0.F,
				0.F,
				0.5F,
				1.F
		};
	}

	public static final int[]  fourStopColors
			= new int[fourStopPositions.length];
}
