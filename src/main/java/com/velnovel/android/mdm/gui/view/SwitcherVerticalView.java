/*
 * Builds a vertical two-option toggle from two equal-height halves, where tapping a half marks it
 * selected by swapping the halves' backgrounds. The choice is kept in position. Only selectTop and
 * selectBottom set backgrounds, and they call the listener only when the stored position changes.
 * After construction, callers supply backgrounds with loadDrawables and text with setLabels; until
 * loadDrawables runs, neither half has a background.
 */
package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.R;

public class SwitcherVerticalView extends LinearLayout
{
	public enum Position
	{
		TOP, 
		BOTTOM
	}
	
	public interface OnPositionChangedListener
	{
		public void onPositionChanged(Position position);
	}

	private OnPositionChangedListener 	listener;
	private Position position;
	private Context 					context;
	private Drawable 					topSelectedDrawable, topUnselectedDrawable;
	private Drawable 					bottomSelectedDrawable, bottomUnselectedDrawable;
	private RelativeLayout 				topLayout;
	private RelativeLayout 				bottomLayout;
	
	public SwitcherVerticalView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		// Starting at TOP means the first refreshState paints the top half as selected without
		// notifying anyone.
		this.position = Position.TOP;
		this.context = context;
		this.setOrientation(VERTICAL);
		// Height 0 with weight 1 splits the height evenly between the halves, and both halves
		// share this one params object.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				0,
				1f);
		
		this.topLayout = new RelativeLayout(this.context);
		this.addView(this.topLayout,
				params);
		this.topLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTop();
			}
		});
		this.bottomLayout = new RelativeLayout(this.context);
		this.addView(this.bottomLayout,
				params);
		this.bottomLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectBottom();
			}
		});
	}
	
	/**
	 * Calls getDrawable separately for each half, so top and bottom each get their own background
	 * object from the same two resources.
	 */
	public final void loadDrawables()
	{
		final Resources res = getContext().getResources();
		this.topSelectedDrawable = res.getDrawable(R.drawable.vert_toggle_selected);
		this.topUnselectedDrawable = res.getDrawable(R.drawable.vert_toggle_unselected);
		this.bottomSelectedDrawable = res.getDrawable(R.drawable.vert_toggle_selected);
		this.bottomUnselectedDrawable = res.getDrawable(R.drawable.vert_toggle_unselected);
		// Repaints for the current position; the listener stays silent because the position does
		// not change.
		this.refreshState();
	}
	
	/**
	 * Each call adds another centered white TextView to each half instead of replacing earlier
	 * text.
	 */
	public final void setLabels(String top, String bottom)
	{
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		final TextView topTextView = new TextView(this.context);
		topTextView.setText(top);
		topTextView.setTextColor(Color.WHITE);
		topTextView.setGravity(Gravity.CENTER);
		this.topLayout.addView(topTextView, params);
		
		final TextView bottomTextView = new TextView(this.context);
		bottomTextView.setText(bottom);
		bottomTextView.setTextColor(Color.WHITE);
		bottomTextView.setGravity(Gravity.CENTER);
		this.bottomLayout.addView(bottomTextView, params);
	}

	public final void setListener(OnPositionChangedListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The field is stored before refreshState, so selectTop or selectBottom sees no change and the
	 * listener is never called for programmatic changes.
	 */
	public final void setPosition(Position position)
	{
		this.position = position;
		this.refreshState();
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Disabled halves do not fire their click listeners, so taps cannot change the position.
		this.topLayout.setEnabled(enabled);
		this.bottomLayout.setEnabled(enabled);
		
		super.setEnabled(enabled);
	}

	private void refreshState()
	{
		switch (this.position)
		{
			case TOP:
				selectTop();
				break;
			case BOTTOM:
				selectBottom();
				break;
			default:
				break;
		}
	}
	
	private void selectTop()
	{
		this.topLayout.setBackgroundDrawable(this.topSelectedDrawable);
		this.bottomLayout.setBackgroundDrawable(this.bottomUnselectedDrawable);
		// Skips the callback on repaints and on taps of the half already selected; for example,
		// tapping TOP while TOP is selected only repaints.
		if (this.position != Position.TOP)
		{
			this.position = Position.TOP;
			if (null != this.listener)
				this.listener.onPositionChanged(this.position);
		}
	}
	
	private void selectBottom()
	{
		this.topLayout.setBackgroundDrawable(this.topUnselectedDrawable);
		this.bottomLayout.setBackgroundDrawable(this.bottomSelectedDrawable);
		if (this.position != Position.BOTTOM)
		{
			this.position = Position.BOTTOM;
			if (null != this.listener)
				this.listener.onPositionChanged(this.position);
		}
	}
}
