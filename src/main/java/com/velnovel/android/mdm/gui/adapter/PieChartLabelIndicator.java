/*
 * Draws five title/subtitle label pairs centred on the pager's current page, sliding them sideways
 * as scrollOffset changes and enlarging and brightening the label nearest the centre. setViewPager
 * must be called first: it stores the pager, casts the pager's adapter to PieChartLabelAdapter and
 * hands this view to the pager through a. The callback a(int, float, int) rescales the raw offset
 * into scrollOffset and sets currentPage. onDraw lays out the five slots from those two fields.
 * Taps outside the middle third of the view pass a neighbouring page index to the pager, and
 * gestures that move beyond the touch slop never do.
 */
package com.velnovel.android.mdm.gui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.gui.general.CustomFonts;

import java.util.ArrayList;

/**
 * Draws the title and subtitle of the current pie chart page and of its
 * neighbours, following the scrolling of the attached ViewPager.
 */
public class PieChartLabelIndicator extends View implements com.viewpagerindicator.a {
	/**
	 * Marks that no pointer is tracked; it is restored after an up or cancel that is not handled
	 * as a tap.
	 */
	private static final int INVALID_POINTER = -1;

	private ViewPager viewPager;
	private ViewPager.d pageChangeListener;
	/**
	 * Current Page Position of ViewPager
	 */
	private int currentPage = -1;
	/**
	 * Adjusted Position Offset of ViewPager
	 */
	private float scrollOffset;
	/**
	 * Scroll State of ViewPager
	 */
	private int scrollState;
	private final Paint textPaint = new Paint();
	private boolean fakeBold;
	private float textSize;
	private final Rect textBounds = new Rect();

	/**
	 * Raw offset from the previous scroll callback, compared with the new one to detect a crossing
	 * of the 0.5 midpoint.
	 */
	private float lastPositionOffset;
	/**
	 * Toggled on each midpoint crossing and cleared when the scroll state returns to idle; while
	 * set, the adjusted offset is pinned to 0 or 1.
	 */
	private boolean offsetReversed = false;
	private float verticalPadding;
	private float labelSpacing;
	private float innerPadding;
	private int textColor;
	/**
	 * Set on down and pointer-down, and never on move, so the slop check measures total travel
	 * from there.
	 */
	private float lastTouchX = -1;
	private int activePointerId = INVALID_POINTER;
	/**
	 * Set once a move exceeds touchSlop; it suppresses tap handling at the next up or cancel.
	 */
	private boolean dragging;
	private PieChartLabelAdapter adapter;
	private DisplayMetrics displayMetrics;
	private int touchSlop;

	public PieChartLabelIndicator(Context context) {
		this(context, null);
	}

	public PieChartLabelIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, AppResources.AttrIds.labelIndicatorStyle);
	}

	public PieChartLabelIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Skip styling in the layout editor
		if (isInEditMode()) {
			// Returning here leaves the paint without typeface or size and every dimension at
			// zero, which only the layout preview tolerates.
			return;
		}

		this.textPaint.setTypeface(CustomFonts.defaultTypeface);
		this.displayMetrics = context.getResources().getDisplayMetrics();
		final int defaultTextColor = this.getResources().getColor(AppResources.ColorIds.labelText);

		final float defaultTextSize = this.spToPixels(16f);
		final float defaultLabelSpacing = this.dipToPixels(5f);
		final float defaultInnerPadding = this.dipToPixels(4f);
		final float defaultVerticalPadding = this.dipToPixels(7f);

		// Styled attribute values override the density-scaled defaults above; the array is
		// recycled only after every read.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.labelIndicator, defStyleAttr, 0);
		this.verticalPadding = typedArray.getDimension(0x0e, defaultVerticalPadding);
		this.labelSpacing = typedArray.getDimension(0x0d, defaultLabelSpacing);
		this.innerPadding = typedArray.getDimension(0x04, defaultInnerPadding);
		this.textColor = typedArray.getColor(0x03, defaultTextColor);
		// Fake bold stays on unless the style turns it off.
		this.fakeBold = typedArray.getBoolean(0x0c, true);
		this.textSize = typedArray.getDimension(0x00, defaultTextSize);

		this.textPaint.setTextSize(this.textSize);
		this.textPaint.setAntiAlias(true);
		typedArray.recycle();

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		this.touchSlop = android.support.v4.view.f.a(configuration);
	}

	private float dipToPixels(float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, this.displayMetrics);
	}

	private float spToPixels(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, this.displayMetrics);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// currentPage stays -1 until the first offset or selection callback, so nothing is drawn
		// before then.
		if (viewPager == null || adapter.getRealCount() == 0 || currentPage == -1) {
			return;
		}

		final LabelBounds activeLB;
		final LabelBounds prevLB;
		final LabelBounds nextLB;
		final int leftBound = this.getLeft();
		final int height = this.getHeight();
		final int rightBound = leftBound + this.getWidth();
		final float offset;
		int activePosition;
		// The active slot is whichever of slot 2 (the current page) or slot 3 (the next one) is
		// nearer the centre. offset is the active slot's distance from its settled position and is
		// 0 when the pager is at rest.
		if (this.scrollOffset <= 0.5) {
			offset = this.scrollOffset;
			activePosition = 2;
		} else {
			offset = 1.0F - this.scrollOffset;
			activePosition = 3;
		}

		final float ease;
		// ease runs from 1 at offset 0 down to 0.5 at offset 0.25 and stays there. For example,
		// offset 0.1 gives 0.15 × 0.5 / 0.25 + 0.5 = 0.8, so the active label draws at 0.95 ×
		// textSize and 80% of the colour's alpha.
		if (offset <= 0.25F)
			ease = (0.25F - offset) * 0.5F / 0.25F + 0.5F;
		else
			ease = 0.5F;

		/* Prepare working data */
		final Paint p = textPaint;
		LabelBounds lb;
		ArrayList<LabelBounds> labels = new ArrayList<>();
		/* Prepare Bounds Data */
		final int viewWidth = this.getWidth();
		final int center = viewWidth / 2;

		for (int i = 0; i < 5; i++) {
			if (i == activePosition) {
				// textColor >>> 24 is the ARGB alpha byte; the paint is set up exactly as for
				// drawing so the measured bounds match the drawn text.
				p.setAlpha((int) ((textColor >>> 24) * ease));
				p.setTextSize((0.75F + 0.25F * ease) * textSize);
			} else {
				p.setAlpha((int) ((textColor >>> 24) * 0.5F));
				p.setTextSize(0.75F * textSize);
			}
			lb = new LabelBounds();

			Rect r = this.measureLabel(i, p, true);
			int widthA = r.right - r.left;
			// Slots are half a view width apart: with width 600 and scrollOffset 0, slot 2 centres
			// at 300 and slot 3 at 600, the right edge. A scrollOffset of 1 shifts every slot one
			// place left.
			int leftA = (int) (center - widthA / 2.0F + (i - 2 - this.scrollOffset) * viewWidth / 2.0F);
			int rightA = leftA + widthA;
			r = this.measureLabel(i, p, false);
			int widthB = r.right - r.left;
			int heightB = r.bottom - r.top;
			int leftB = (int) (center - widthB / 2.0F + (i - 2 - this.scrollOffset) * viewWidth / 2.0F);
			int rightB = leftB + widthB;

			// The bounds span the wider of title and subtitle, and each inset records how far that
			// line sits inside them, so both lines stay centred on the same point.
			if (rightA > rightB) {
				lb.right = rightA;
				lb.titleRightInset = 0;
				lb.subtitleRightInset = rightA - rightB;
			} else {
				lb.right = rightB;
				lb.titleRightInset = rightB - rightA;
				lb.subtitleRightInset = 0;
			}

			if (leftA > leftB) {
				lb.left = leftB;
				lb.titleInset = leftA - leftB;
				lb.subtitleInset = 0;
			} else {
				lb.left = leftA;
				lb.titleInset = 0;
				lb.subtitleInset = leftB - leftA;
			}

			// height is the subtitle's measured height, later used as a vertical shift for both
			// lines.
			lb.top = 0;
			lb.bottom = heightB;
			lb.width = lb.right - lb.left;
			lb.height = heightB;
			labels.add(lb);
		}

		activeLB = labels.get(activePosition);
		prevLB = labels.get(activePosition - 1);
		if (activePosition + 1 < labels.size()) {
			nextLB = labels.get(activePosition + 1);
		}

		/* Keep labels left of the active one from overlapping */
		for (int i = activePosition - 1; i >= 0; i--) {
			lb = labels.get(i);
			LabelBounds rightLabelBound = labels.get(i + 1);
			if (lb.right + labelSpacing > rightLabelBound.left) {
				lb.left = ((int) (rightLabelBound.left - lb.width - labelSpacing));
				lb.right = (lb.left + lb.width);
			}
		}

		/* Keep labels right of the active one from overlapping */
		for (int i = activePosition + 1; i <= 4; i++) {
			lb = labels.get(i);
			LabelBounds leftLabelBound = labels.get(i - 1);
			if (lb.left - labelSpacing < leftLabelBound.right) {
				lb.left = ((int) (leftLabelBound.right + labelSpacing));
				lb.right = (lb.left + lb.width);
			}
		}

		/* Draw Text */
		for (int i = 0; i <= 4; i++) {
			lb = labels.get(i);

			// A label is skipped only when neither of its edges lies strictly between leftBound
			// and rightBound.
			if (((lb.left <= leftBound) || (lb.left >= rightBound)) && ((lb.right <= leftBound) || (lb.right >= rightBound))) {
				continue;
			}

			String title = getTitle(i);
			String subtitle = getSubtitle(i);
			textPaint.setFakeBoldText(fakeBold);
			if (i == activePosition) {
				// setColor also replaces the alpha, so the scaled alpha has to be applied after
				// it.
				textPaint.setColor(textColor);
				textPaint.setAlpha((int) ((textColor >>> 24) * ease));
				textPaint.setTextSize((0.75F + 0.25F * ease) * textSize);
				// The title baseline sits at 40% of the view height and the subtitle's at 75%,
				// each moved down by half the measured label height.
				canvas.drawText(title, 0, title.length(), lb.left + lb.titleInset, lb.height / 2.0F + height * 0.4F, textPaint);
				canvas.drawText(subtitle, 0, subtitle.length(), lb.left + lb.subtitleInset, height * 0.75F + lb.height / 2.0F, textPaint);
			} else {
				textPaint.setColor(textColor);
				textPaint.setAlpha((int) ((textColor >>> 24) * 0.5F));
				textPaint.setTextSize(0.75F * textSize);
				canvas.drawText(title, 0, title.length(), lb.left + lb.titleInset, lb.height / 2.0F + height * 0.4F, textPaint);
				canvas.drawText(subtitle, 0, subtitle.length(), lb.left + lb.subtitleInset, height * 0.75F + lb.height / 2.0F, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (super.onTouchEvent(ev)) {
			return true;
		}
		// adapter is set only by setViewPager, so the pager null check also guards it.
		if ((viewPager == null) || (adapter.getRealCount() == 0)) {
			return false;
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = android.support.v4.view.b.b(ev, 0);
				lastTouchX = ev.getX();
				break;

			case MotionEvent.ACTION_MOVE: {
				final int activePointerIndex = android.support.v4.view.b.a(ev, activePointerId);
				final float x = android.support.v4.view.b.a_4(ev, activePointerIndex);
				final float deltaX = x - lastTouchX;

				if (!dragging) {
					if (Math.abs(deltaX) > touchSlop) {
						dragging = true;
					}
				}
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// With width 600, left is 200 and right is 400. A tap at x 150 passes currentPage
				// % count - 1 to the pager, a tap at 450 passes + 1, and a tap in between falls
				// through. The index is reduced modulo the real count, and PieChartLabelPager's
				// override of a adds its virtual offset back.
				if (!dragging) {
					final int width = getWidth();
					final float center = width / 2.0F;
					final float sixth = width / 6.0F;
					final float left = center - sixth;
					final float right = sixth + center;
					final float touchX = ev.getX();
					/*
					 * Handle tap event of label indicator
					 */
					if (touchX < left) {
						// A cancel still consumes the gesture but sends no page index.
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.a(currentPage % adapter.getRealCount() - 1);
						}
						return true;
					}
					if (touchX > right) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.a(currentPage % adapter.getRealCount() + 1);
						}
						return true;
					}
				}
				dragging = false;
				activePointerId = INVALID_POINTER;
				break;

			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = android.support.v4.view.b.a(ev);
				final float x = android.support.v4.view.b.a_4(ev, index);
				lastTouchX = x;
				activePointerId = android.support.v4.view.b.b(ev, index);
				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
				final int pointerIndex = android.support.v4.view.b.a(ev);
				final int pointerId = android.support.v4.view.b.b(ev, pointerIndex);
				if (pointerId == activePointerId) {
					// When the tracked pointer lifts, tracking moves to the other of the first two
					// pointers; lastTouchX is re-read from the tracked pointer in either case.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = android.support.v4.view.b.b(ev, newPointerIndex);
				}
				lastTouchX = android.support.v4.view.b.a_4(ev, android.support.v4.view.b.a(ev, activePointerId));
				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * Restores the default size, dropping any size taken from the style attribute, and redraws.
	 */
	public final void resetTextSize() {
		textSize = spToPixels(16F);
		textPaint.setTextSize(textSize);
		invalidate();
	}

	/**
	 * Returns the text extent moved to origin 0,0, because layout uses only its width and height.
	 */
	private Rect measureLabel(int position, Paint textPaint, boolean bigTextIndicator) {
		final String text;
		if (bigTextIndicator)
			text = getTitle(position);
		else
			text = getSubtitle(position);
		final Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		int width = bounds.width();
		int height = bounds.height();
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = width;
		bounds.bottom = height;
		return bounds;
	}

	public final void setViewPager(ViewPager viewPager) {
		// Passing the same pager again does nothing, so this view is not handed to it twice.
		if (this.viewPager == viewPager) {
			return;
		}
		if (this.viewPager != null) {
			this.viewPager.a((ViewPager.d) null);
		}
		// The adapter must be set before attaching, and it is cast to PieChartLabelAdapter, so any
		// other adapter type fails with ClassCastException.
		if (viewPager.a() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		this.viewPager = viewPager;
		adapter = (PieChartLabelAdapter) this.viewPager.a();
		this.viewPager.a(this);
		invalidate();
	}

	@Override
	public final void b(int state) {
		// Returning to idle clears offsetReversed, so the next scroll starts unpinned.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			offsetReversed = false;
		}
		scrollState = state;
		if (pageChangeListener != null) {
			pageChangeListener.b(state);
		}
	}

	@Override
	public final void a(int position, float positionOffset, int positionOffsetPixels) {
		float adjustedOffset;

		/*
		 * Reverse offset direction so that a swipe from right to left
		 * has the same effect as swipe from left to right.
		 */
		if (lastPositionOffset != 0
				&& ((lastPositionOffset > 0.5 && positionOffset <= 0.5) || (lastPositionOffset <= 0.5 && positionOffset > 0.5))) {
			// A crossing of 0.5 in either direction flips the flag; a previous offset of exactly 0
			// never counts, so the first callback of a scroll cannot flip it.
			offsetReversed = !offsetReversed;
		}

		/*
		 * Stretch each half of the offset range onto [0, 1];
		 * while reversed, pin the offset to the end of that range.
		 */
		lastPositionOffset = positionOffset;
		// Each half of the range maps onto 0..1: raw 0.25 gives 0.5, and raw 0.75 gives 0.75 -
		// 0.25 = 0.5. While reversed, the value is 1 above the midpoint and 0 below it.
		if (positionOffset > 0.5f) {
			if (offsetReversed) {
				adjustedOffset = 1.0f;
			} else {
				adjustedOffset = positionOffset - (1.0f - positionOffset);
			}
		} else {
			if (offsetReversed) {
				adjustedOffset = 0.0f;
			} else {
				adjustedOffset = 2.0f * positionOffset;
			}
		}

		currentPage = position;
		scrollOffset = adjustedOffset;
		invalidate();

		if (pageChangeListener != null) {
			// The listener receives the adjusted offset, not the raw one.
			pageChangeListener.a(position, adjustedOffset, positionOffsetPixels);
		}
	}

	@Override
	public final void a(int position) {
		// During a scroll, currentPage is left to the offset callback, so a selection redraws only
		// when the state is idle.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			invalidate();
		}

		if (pageChangeListener != null) {
			pageChangeListener.a(position);
		}
	}

	public final void setOnPageChangeListener(ViewPager.d listener) {
		this.pageChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight;
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		// Width always takes the spec size. Height takes an exact spec as given, otherwise one
		// text line (descent minus ascent) plus verticalPadding; for example, ascent -15, descent
		// 4 and padding 10 give 29.
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			textBounds.setEmpty();
			textBounds.bottom = (int) (textPaint.descent() - textPaint.ascent());
			measuredHeight = (int) (textBounds.bottom - textBounds.top + verticalPadding);
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only currentPage is restored; offset and scroll state wait for the next callback.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPage = savedState.pagePosition;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.pagePosition = currentPage;
		return savedState;
	}

	static class SavedState extends BaseSavedState {
		int pagePosition;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			pagePosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The int is written after the parent's data and read back in the same order by the
			// Parcel constructor.
			super.writeToParcel(out, flags);
			out.writeInt(pagePosition);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	private String getTitle(int index) {
		String title;
		// With a single adapter item, only the centre slot gets text, so that item is not repeated
		// beside itself. Otherwise slot index maps to index - 2 + currentPage, wrapped by the item
		// count.
		if (this.adapter.getCount() == 1 && index != 2)
			title = "";
		else {
			final PieChartLabelAdapter adapter = this.adapter;
			final int position = index - 2 + this.currentPage;
			if (adapter.items != null && adapter.items.size() != 0)
				title = adapter.items.get(position % adapter.items.size()).title;
			else
				title = null;
			if (title == null)
				title = "";
		}
		return title;
	}

	private String getSubtitle(int index) {
		String subtitle;
		if (this.adapter.getCount() == 1 && index != 2)
			subtitle = "";
		else {
			// The slot-to-page mapping is the same as for the title, but any wrapping is left to
			// the adapter's getSubtitle.
			subtitle = this.adapter.getSubtitle(index - 2 + this.currentPage);
			if (subtitle == null)
				subtitle = "";
		}
		return subtitle;
	}

	/**
	 * Horizontal extent of one slot's title and subtitle in view pixels, with each line's inset
	 * from the left edge.
	 */
	private final class LabelBounds {
		int top;
		int bottom;
		int left;
		int right;
		int titleInset;
		int titleRightInset;
		int subtitleInset;
		int subtitleRightInset;
		int width;
		int height;
	}
}
