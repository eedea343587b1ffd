package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal gallery that cycles endlessly through adapter items. It keeps three children
 * (previous, selected, next), each half the gallery width, and scrolls so the middle child sits
 * centered. After each flick the children are rotated and rebound through the adapter, so
 * positions wrap at both ends.
 */
public class CycledGallary extends ViewGroup {

	private GestureDetector gestureDetector;
	private VelocityTracker velocityTracker;
	private BaseAdapter adapter;
	private OnSelectionChangedListener listener;
	private View pinnedView;

	private final Scroller scroller;
	private boolean touchLocked;
	private int itemCount;
	private int pendingShift;
	private int selectedPosition;
	private int centerIndex;

	/** The width measure spec used for the pinned view */
	private int widthMeasureSpec;

	/** The height measure spec used for the pinned view */
	private int heightMeasureSpec;

	/** If true, flag the current layout for reinitialization */
	private boolean needsRelayout = false;

	/**
	 * Stores whether the Scroller has moved since computeScroll last handled a pending shift. This lets computeScroll only perform the
	 * view reattachment once scrolling has finished. We initialize it to true because the Scroller is initially at rest.
	 */
	private boolean scrollIdle = true;

	/**
	 * We store a DataSetObserver on each adapter we're passed via setAdapter. This lets us detect when our adapters data set changes so that
	 * we may perform readjustment layout.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		// Every view ever added, kept so onChanged can offer it back to the adapter for reuse.
		List<View> views = new ArrayList<View>();

		@Override
		public final void onChanged() {
			View oldView;
			View updatedView;
			int oldCenterIndex = centerIndex;

			if (adapter == null) {
				return;
			}
			
			// Remember the currently selected position, defaulting to 0 if nothing is selected
			selectedPosition = getSelectedPosition() == -1 ? 0 : wrapIndex(getSelectedPosition(), adapter.getCount());

			// Handle the normal case when we have a non-empty adapter
			if (!isEmpty()) {
				itemCount = adapter.getCount();

				// At least three slots, even when the adapter has fewer items.
				final int numChildrenNeeded = Math.max(views.size(), 3);

				// Get a view for each child slot, reusing the views we already have
				for (int i = 0; i < numChildrenNeeded; i++) {
					oldView = (getChildCount() > i) ? getChildAt(i) : ((views.size() > i) ? views.get(i) : null);
					// Slot i shows item selected + i - 1, wrapped. Example: 2 items with selection
					// 0 bind items 1, 0, 1. With 1 item, all three slots show item 0.
					updatedView = adapter.getView(wrapIndex(selectedPosition + (i - 1), itemCount), oldView, CycledGallary.this);

					// Add each new child as needed and remember it for reuse
					if (updatedView.getParent() == null) {
						// Views already attached were rebound in place. Only detached ones are
						// added, and the contains check keeps the reuse list free of duplicates.
						if (views.contains(updatedView) == false) {
							views.add(updatedView);
						}
						addViewInLayout(updatedView, i, getLayoutParamsOrDefault(updatedView));
					}
				}

				// Our new center index is the middle of the children
				centerIndex = numChildrenNeeded / 2;
			}
			// Handle the case when we now have an empty adapter
			else {
				detachAllViewsFromParent();
				itemCount = 0;
				// If we have a pinned view, display it alone
				if (pinnedView != null) {
					// The pinned view is measured by hand here, with the stored specs, because
					// onMeasure has already run.
					addViewInLayout(pinnedView, 0, getLayoutParamsOrDefault(pinnedView));
					pinnedView.measure(widthMeasureSpec, heightMeasureSpec);
					centerIndex = 0;
					selectedPosition = 0;
				}
			}

			// If our center index has transitioned away from 0 (ie. from empty to displaying children) we need a forced relayout to
			// make sure the children get positioned properly.
			needsRelayout = (oldCenterIndex != centerIndex && oldCenterIndex == 0);

			// Request a layout pass for all our reattached items
			requestLayout();
		}

		// An invalidated data set is rebuilt the same way as a changed one. Children are
		// cleared only when the adapter is now empty.
		@Override
		public final void onInvalidated() {
			onChanged();
		}
	};

	/**
	 * {@inheritDoc}
	 */
	public CycledGallary(Context context) {
		super(context);

		scroller = new Scroller(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public CycledGallary(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		scroller = new Scroller(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final boolean isScrolling;

		// Ignore events while touch is locked
		if (touchLocked) {
			// While locked, every touch is consumed so nothing reaches other views.
			return true;
		}

		// Ignore events while the scroller is still moving
		isScrolling = (scroller.isFinished() == false);
		if (isScrolling) {
			return true;
		}

		// Give the GestureDetector a shot first and see if it wants to handle the motion event. If it returns false, we will end up
		// processing fling input below.
		if ((gestureDetector != null) && gestureDetector.onTouchEvent(event)) {
			return true;
		}

		// Begin checking our VelocityTracker
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			final VelocityTracker tracker = velocityTracker;
			// Units of 500 give velocity in pixels per 500 ms, so 250 means 500 px/s.
			tracker.computeCurrentVelocity(500);

			int velocityX;
			velocityX = (int) tracker.getXVelocity();

			// A rightward flick moves to the previous item and a leftward flick to the next one.
			// Slower releases change nothing.
			if (velocityX > 250) {
				shiftBy(-1, true);
			} else if (velocityX < -250) {
				shiftBy(1, true);
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;

		default:
			break;
		}

		return true;
	}

	private void scrollToOffset(int offset, boolean animated) {
		final int width = getMeasuredWidth();
		// Child i starts at paddingLeft + i * width/2. Subtracting width/4 centers it. Example:
		// width 400, no padding, offset 1 gives 100, which shows the centre child at 100-300 of a
		// 0-400 view, with a quarter of each neighbour at the sides.
		final int targetX = getPaddingLeft() - (width / 4) + (width * offset / 2);

		if ((width >= 0) && (scroller.getCurrX() != targetX)) {
			int delta = targetX - scroller.getCurrX();
			if (animated) {
				// Duration is half the distance in ms, e.g. 200 px takes 100 ms.
				scroller.startScroll(scroller.getCurrX(), 0, delta, 0, Math.abs(delta) / 2);
			} else {
				scroller.startScroll(scroller.getCurrX(), 0, delta, 0, 0);
			}
		}
	}

	/**
	 * Updates the selection and notifies the listener at once. The child views are only rotated in
	 * computeScroll, after the scroll ends.
	 */
	private void shiftBy(int shift, boolean animate) {
		int oldSelection = selectedPosition;

		// Update our tracking information
		pendingShift = shift;

		int newOffset = centerIndex + shift;
		// Example: 5 items, selection 4, shift 1 gives 0.
		selectedPosition = wrapIndex(selectedPosition + shift, itemCount);

		// Start scrolling toward the given offset
		scrollToOffset(newOffset, true);

		if (listener != null) {
			listener.onSelectionChanged(selectedPosition, pendingShift);
		}

		// Invalidate to ensure wraparound drawing
		invalidate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children are placed left to right in child order. GONE children take no space.
		int currentLeft = getPaddingLeft();
		final int childCount = getChildCount();
		final int childTop = getPaddingTop();

		// Layout all children in a horizontal sequence
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();

			// Skip GONE children
			if (child.getVisibility() != View.GONE) {
				child.layout(currentLeft, childTop, currentLeft + childWidth, childTop + childHeight);
				// Accumulate the width of this child for positioning the next child
				currentLeft += childWidth;
			}
		}

		// Jump to the center view unless the scroller has moved since the last shift was handled, or when a relayout was requested
		if (!scrollIdle || (needsRelayout == true)) {
			// After computeScroll rotates the children, scrollIdle is false, so this snaps back to
			// the centre child without animation. The centre child now holds the new selection.
			scrollToOffset(centerIndex, false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpecIn, int heightMeasureSpecIn) {
		int largestChildHeight = 0;
		int widthSize = MeasureSpec.getSize(widthMeasureSpecIn);
		int heightSize = MeasureSpec.getSize(heightMeasureSpecIn);
		final boolean heightUnbounded = MeasureSpec.getMode(heightMeasureSpecIn) == MeasureSpec.UNSPECIFIED;
		final int heightSpec = heightUnbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec
				.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
		// Each child is exactly half the gallery width, e.g. 240 of 480.
		final int widthSpec = MeasureSpec.makeMeasureSpec(widthSize / 2, MeasureSpec.EXACTLY);
		final int childCount = getChildCount();

		// Iterate through the children, passing our measure specs to each one. We use the largest child's height to set the height of the gallery
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// Ignore GONE children
			if (childView.getVisibility() != View.GONE) {
				childView.measure(widthSpec, heightSpec);
				largestChildHeight = Math.max(childView.getMeasuredHeight(), largestChildHeight);
			}
		}

		// Gallery height is the tallest child plus padding, capped at the available size when that is bounded.
		final int contentHeight = largestChildHeight + getPaddingTop() + getPaddingBottom();
		super.onMeasure(widthMeasureSpecIn, MeasureSpec.makeMeasureSpec(heightUnbounded ? contentHeight : Math.min(heightSize,
				contentHeight), MeasureSpec.EXACTLY));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void computeScroll() {
		// Try to scroll if we can
		if (scroller.computeScrollOffset()) {
			// Keep on drawing until the animation has finished
			scrollTo(scroller.getCurrX(), 0);
			// Flag that the scroller has moved
			scrollIdle = true;
			// Invalidate to request another draw
			invalidate();
		}
		// Once scrolling has finished, handle any pending shift
		else if (adapter != null && scrollIdle) {
			// Cleared so the pending shift is handled only once per finished scroll.
			scrollIdle = false;

			// Store the pendingShift
			int shift = pendingShift;
			pendingShift = 0;

			// Check if we've had any center shifting
			if (shift != 0 && itemCount > 0) {
				// selectedPosition was already moved by shiftBy, so this is the item one step
				// beyond the new selection, in the direction of the shift.
				final int newCenterOffset = wrapIndex(selectedPosition + shift, itemCount);
				final int oldViewIndex;
				final int newViewIndex;

				// Assumes shift is -1 or 1, the only values onTouchEvent produces. With
				// centerIndex 1 and shift 1, child 0 leaves on the left and returns at index 2
				// bound to the next item. The old centre then slides to index 1 as the new centre.
				oldViewIndex = centerIndex - shift;
				newViewIndex = centerIndex + shift;

				// Grab the view at the old index (which is now out of view)
				View oldView = getChildAt(oldViewIndex);

				// Detach it from our parents so we can re-attach it at its new index
				detachViewFromParent(oldViewIndex);

				// Get the view for the new wrapped position
				View newView = adapter.getView(newCenterOffset, oldView, CycledGallary.this);

				// Attach the new view to the parent, we'll relayout shortly
				attachViewToParent(newView, newViewIndex, getLayoutParamsOrDefault(newView));

				// Reuse or regenerate each visible view in turn, reattaching it at its new index
				View replacementView;
				// Rebinds all three children so their content matches the selection after the
				// rotation.
				for (int i = -1; i <= 1; i++) {
					// Grab the wrapped adapter position of this view
					int wrappedIndex = wrapIndex(selectedPosition + i, itemCount);

					// Grab a reference to the view at this layout index and the adapter's view for it
					View currentView = getChildAt(centerIndex + i);
					replacementView = adapter.getView(wrappedIndex, getChildAt(centerIndex + i), CycledGallary.this);

					// Verify that the object we got back was the actual view we passed in
					if (currentView.equals(replacementView) == false) {
						// It was not. Remove the current view from the parent and attach the new one at its index
						detachViewFromParent(currentView);
						attachViewToParent(replacementView, centerIndex + i, getLayoutParamsOrDefault(currentView));
					}
				}

				// Lay out the reattached children
				requestLayout();
			}
		}
	}

	/**
	 * Sets the adapter to be used for drawing this view.
	 * 
	 * @param adapter
	 *            The adapter to set
	 * @param initialSelection
	 *            The initial selected position, only used if greater than 0.
	 */
	public final void setAdapter(BaseAdapter adapter, int initialSelection) {
		// Detach views since we change our adapter.
		detachAllViewsFromParent();
		// Cleared so no count from the old adapter survives while the new one is empty.
		itemCount = 0;

		// Unregister from the old adapter if we had one
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}

		// Remember the new adapter we will use
		this.adapter = adapter;

		// Apply the initial selection if the adapter has items and a positive selection was requested
		if (!isEmpty() && initialSelection > 0) {
			// A selection of 0 or less keeps the previous selectedPosition. Out-of-range values
			// wrap, e.g. 7 with 5 items becomes 2.
			itemCount = this.adapter.getCount();
			selectedPosition = wrapIndex(initialSelection, itemCount);
		}

		// Subscribe to any new adapter we use in case its data set broadcasts changes we need to respond to
		adapter.registerDataSetObserver(dataObserver);

		// Explicitly notify a data change to force the adapter to supply all our views
		adapter.notifyDataSetChanged();
	}

	/**
	 * Falls back to FILL_PARENT in both directions when the view is null or has no params.
	 */
	private static ViewGroup.LayoutParams getLayoutParamsOrDefault(View view) {
		ViewGroup.LayoutParams params;

		// If the view has no layout params, fall back to fill-parent params
		ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		if (view == null) {
			params = defaultParams;
		} else {
			params = view.getLayoutParams();

			if (params == null) {
				params = defaultParams;
			}
		}

		return params;
	}

	/**
	 * Returns the wrapped mapping of a value. This could be any number that may result of the incrementing of the Gallery's selected position, so
	 * for the values -1 and itemCount will return itemCount - 1 and 0 respectively since indices are 0-(itemCount-1).
	 * 
	 * @param value
	 *            The value to wrap
	 * @param maximum
	 *            The maximum value to wrap around
	 * @return The wrapped mapping of the value, or -1 if maximum is 0
	 */
	public static int wrapIndex(int value, int maximum) {
		int wrappedValue;

		if (maximum == 0) {
			wrappedValue = -1;
		} else {
			// Java's % can leave a negative remainder. Example: wrapIndex(-1, 5) gives -1 here and
			// 4 after the correction. wrapIndex(7, 5) gives 2.
			wrappedValue = value - (value / maximum) * maximum;

			// Shift negative remainders into range
			if (wrappedValue < 0) {
				wrappedValue += maximum;
			}
		}

		return wrappedValue;
	}

	/**
	 * Returns whether the Gallery's adapter is null or empty.
	 * 
	 * @return Whether the Gallery's adapter is null or empty
	 */
	private boolean isEmpty() {
		return ((adapter == null) || (adapter.getCount() == 0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addView(View child) {
		// Children are managed only through the adapter, so the public add and remove methods
		// reject every call.
		throw new UnsupportedOperationException("addView(View) is not supported");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addView(View child, int index) {
		throw new UnsupportedOperationException("addView(View, int) is not supported");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addView(View child, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addView(View child, int index, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void removeView(View view) {
		throw new UnsupportedOperationException("removeView(View) is not supported");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void removeViewAt(int index) {
		throw new UnsupportedOperationException("removeViewAt(int) is not supported");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void removeAllViews() {
		throw new UnsupportedOperationException("removeAllViews() is not supported");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setOnClickListener(View.OnClickListener listener) {
		throw new UnsupportedOperationException("setOnClickListener() is not supported");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setOnLongClickListener(View.OnLongClickListener listener) {
		throw new UnsupportedOperationException("setOnClickListener() is not supported");
	}

	public final void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Get the selected position in the collection. If the collection is empty, -1 is returned.
	 * 
	 * @return The selected position in the collection
	 */
	public final int getSelectedPosition() {
		// onChanged maps this -1 back to 0 when items arrive.
		return (isEmpty() ? -1 : selectedPosition);
	}

	/**
	 * Only used to initialize the initial position.
	 * 
	 * @param position
	 *            The position to set
	 */
	public final void setSelection(int position) {
		// Requires the three children to be attached already. It binds items position-1, position
		// and position+1 to child slots 0, 1 and 2.
		if (!isEmpty()) {
			View currentView;
			View updatedView;
			int wrappedIndex;
			selectedPosition = wrapIndex(position, itemCount);

			// Get the adapter's view for each of the currently attached children
			for (int i = 0; i < 3; i++) {
				currentView = getChildAt(i);
				wrappedIndex = wrapIndex(position + (i - 1), itemCount);
				updatedView = adapter.getView(wrappedIndex, currentView, CycledGallary.this);

				// Verify that the object we got back was the actual view we passed in
				if (currentView.equals(updatedView) == false) {
					detachViewFromParent(currentView);
					attachViewToParent(updatedView, i, getLayoutParamsOrDefault(updatedView));
				}
			}

			// Perform a layout of the interior
			requestLayout();
		}
	}

	/**
	 * This is used to disable touch event from this control. Other control can lock this view.
	 * 
	 * @param enabled
	 */
	public final void setTouchEnabled(boolean enabled) {
		// Locking takes effect on the next touch event. A scroll already running finishes.
		touchLocked = !enabled;
	}

	/**
	 * Interface definition for a callback to be invoked when a CycledGallary selection changes.
	 */
	public interface OnSelectionChangedListener {
		/**
		 * Callback method to be invoked when the selection changes
		 * 
		 * @param position
		 * @param shift
		 */
		void onSelectionChanged(int position, int shift);

	}
}
