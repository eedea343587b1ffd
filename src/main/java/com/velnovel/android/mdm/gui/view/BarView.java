/*
 * Draws a horizontal progress-style bar as rounded rectangles: an optional background, with an
 * optional one-pixel border, and a foreground filled to fillPercent of the width. Each colour role
 * has its own ShapeDrawable, and setColor records whether the background and border roles were
 * given colours. onDraw draws only the layers that were enabled this way.
 */
package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import com.velnovel.android.mdm.util.NetworkTypes;

import java.util.HashMap;
import java.util.Map;

public class BarView extends View {

	public enum ColorRole { FG_COLOR, BG_COLOR, BG_STROKE_COLOR };
	
	/**
	 * Percentage of the width to fill, with 100 meaning the full width.
	 */
	private float fillPercent;
	/**
	 * Set only by setColor. A background is drawn only once BG_COLOR has been given a colour, and
	 * the border only when BG_STROKE_COLOR has been set as well.
	 */
	private boolean hasStroke = false, hasBackground = false;
	private Map<ColorRole, ShapeDrawable> colorDrawables = new HashMap<ColorRole, ShapeDrawable>();
	
	public BarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		colorDrawables.put(ColorRole.FG_COLOR, new ShapeDrawable(new RoundRectShape(NetworkTypes.cornerRadii, null, null)));
		colorDrawables.put(ColorRole.BG_COLOR, new ShapeDrawable(new RoundRectShape(NetworkTypes.cornerRadii, null, null)));
		colorDrawables.put(ColorRole.BG_STROKE_COLOR, new ShapeDrawable(new RoundRectShape(NetworkTypes.cornerRadii, null, null)));
	}

	public final void setForegroundColor(int color) {
		setColor(ColorRole.FG_COLOR, color);
	}
	
	public final void setColor(ColorRole role, int color) {
		if(colorDrawables.containsKey(role)) {
			if(role.equals(ColorRole.BG_STROKE_COLOR)) hasStroke = true;
			else if(role.equals(ColorRole.BG_COLOR)) hasBackground = true;
			ShapeDrawable roundRect = colorDrawables.get(role);
			roundRect.getPaint().setColor(color);			
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
				
		if(hasBackground) {
			
			if(hasStroke) {
				ShapeDrawable roundRect = colorDrawables.get(ColorRole.BG_STROKE_COLOR);
				roundRect.setBounds(0, 0, this.getWidth(), this.getHeight());
				roundRect.draw(canvas);
				
				roundRect = colorDrawables.get(ColorRole.BG_COLOR);
				// The background is inset by one pixel, so the stroke drawable behind it shows as
				// a one-pixel border.
				roundRect.setBounds(1, 1, this.getWidth()-1, this.getHeight()-1);
				roundRect.draw(canvas);
			} else {
				ShapeDrawable roundRect = colorDrawables.get(ColorRole.BG_COLOR);
				roundRect.setBounds(0, 0, this.getWidth(), this.getHeight());
				roundRect.draw(canvas);
			}
		}
		ShapeDrawable roundRect = colorDrawables.get(ColorRole.FG_COLOR);
		// The fill width is truncated to an int. Example: a width of 200 with fillPercent 25 gives
		// a right edge of 50.
		roundRect.setBounds(0, 0, (int) (this.getWidth() * fillPercent/100f), this.getHeight());
		roundRect.draw(canvas);
						
	}

	/**
	 * If no background colour has been set yet, this installs a fresh background shape in grey
	 * 0xff888888 and turns the background on.
	 */
	public final void enableBackground() {
		
		if(!hasBackground) {
			colorDrawables.put(ColorRole.BG_COLOR, new ShapeDrawable(new RoundRectShape(NetworkTypes.cornerRadii, null, null)));
			setColor(ColorRole.BG_COLOR, 0xff888888);
			
		}
	}
	
	/**
	 * Only stores the value; the bar changes on its next draw.
	 */
	public final void setFillPercent(float percent) {
		fillPercent = percent;
		
	}

}
