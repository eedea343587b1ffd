package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to a minimum size, so that it fits
 * within the bounds of the view.
 */
public class AutoResizeTextView extends TextView 
{
	/**
	 * Listener for the resize operation
	 */
	public interface ResizeListener 
	{
	}

	private boolean needsResize = false;

	private float maxTextSize = 0;
	private float minTextSize = 5f;
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
	private ResizeListener listener;
	private boolean addEllipsis = false;

	// Store original text size to default to.
	private float originalTextSize;

	public AutoResizeTextView(Context context) 
	{
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);

		originalTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) 
	{
		// The configured size is restored here, so a size left by an earlier fit is dropped.
		// It becomes both the start size and the cap for the next fit.
		needsResize = true;

		// Reset the text size to the configured text size, read from the paint only before it is known
		if (originalTextSize == 0)
		{
			originalTextSize = getTextSize();
		}
		// Calls super directly because the override would only assign originalTextSize again.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
		
		maxTextSize = originalTextSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		if (w != oldw || h != oldh) 
		{
			needsResize = true;
		}

	}

	@Override
	public void setTextSize(float size) 
	{
		super.setTextSize(size);
		originalTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) 
	{
		super.setTextSize(unit, size);
		originalTextSize = getTextSize();
	}

	@Override
	public void setLineSpacing(float add, float mult) 
	{
		super.setLineSpacing(add, mult);
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		if (changed || needsResize) 
		{
			// Compound padding also covers compound drawables, so this box is the text area only.
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
			fitTextToBox(widthLimit, heightLimit);
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Resize the text size with default width and height
	 */
	public final void refitText() 
	{
		int height = getHeight() - getPaddingBottom() - getPaddingTop();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		fitTextToBox(width, height);
	}

	/**
	 * Resize the text size to fit with specified width and height
	 * 
	 * @param widthLimit The width to fit
	 * @param heightLimit The height to fit
	 */
	private void fitTextToBox(final int widthLimit, final int heightLimit) 
	{
		final CharSequence text = getText();
		// Nothing to fit for empty text, a non-positive box or a zero start size. The current size
		// is kept and needsResize stays set.
		if (text == null || text.length() == 0 || heightLimit <= 0 || widthLimit <= 0 || originalTextSize == 0) 
		{
			return;
		}

		// Get the text view's paint object
		final TextPaint textPaint = getPaint();

		textPaint.getTextSize();

		float targetTextSize;
		// If there is a max text size set, use the lesser of that and the
		// originalTextSize
		if (maxTextSize > 0) 
		{
			targetTextSize = Math.min(originalTextSize, maxTextSize);
		} else 
		{
			// Start with the original text size
			targetTextSize = originalTextSize;
		}

		int textHeight;

		// Shrink the text in steps of 2 until it fits or the minimum size is reached
		while (true) 
		{
			// Set the text size
			textPaint.setTextSize(targetTextSize);

			// Measure using a static layout
			textHeight = new StaticLayout(text, textPaint, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true).getHeight();

			// Stops at the minimum even when the text is still too tall; the ellipsis step below
			// handles that case.
			if (textHeight <= heightLimit || targetTextSize <= minTextSize) 
			{
				break;
			}

			// Decrease the targetTextSize
			targetTextSize = Math.max(targetTextSize - 2, minTextSize);
		}

		// If the text still does not fit at the minimum size, crop it and add an ellipsis
		if (addEllipsis && targetTextSize == minTextSize && textHeight > heightLimit) 
		{
			final StaticLayout layout = new StaticLayout(text, textPaint, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
			
			// Check that we have a least one line of rendered text
			if (layout.getLineCount() > 0) 
			{
				// Since the line at the specific vertical position would be cut off,
				// we must trim up to the previous line
				final int lineForVertical = layout.getLineForVertical(heightLimit) - 1;

				// If the text would not even fit on the screen, just stop
				if (lineForVertical < 0) 
				{
					setText("");
				}
				else 
				{
					final int start = layout.getLineStart(lineForVertical);
					int end = layout.getLineEnd(lineForVertical);
					float lineWidth = layout.getLineWidth(lineForVertical);
					final float ellipseWidth = textPaint.measureText("...");

					// Drops characters from the end of that line until the line plus "..." fits
					// within widthLimit.
					while (widthLimit < lineWidth + ellipseWidth) 
					{
						lineWidth = textPaint.measureText(text.subSequence(start, --end + 1).toString());
					}

					setText(text.subSequence(0, end) + "...");
				}
			}
		}

		// Set on the paint directly rather than through setTextSize, so originalTextSize keeps its
		// value.
		textPaint.setTextSize(targetTextSize);
		setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

		if (listener != null) 
		{
			ResizeListener resizeListener = listener;
		}
		// Cleared last, after any setText above, because setText runs onTextChanged, which sets
		// the flag again.
		needsResize = false;
	}
}
