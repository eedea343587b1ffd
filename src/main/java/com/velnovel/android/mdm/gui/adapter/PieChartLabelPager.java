/*
 * Shifts each page index it receives by the real item count times 10000 and reduces a_4's
 * superclass value modulo that count. As a result, a small set of labels sits deep inside a large
 * virtual index range; with 3 labels, a(1) forwards 30001, and 30001 reduces back to 1.
 */
package com.velnovel.android.mdm.gui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Make PieChart Label Pager scroll infinitely
 */
public class PieChartLabelPager extends ViewPager {
	
	private ViewGroup parentView = null;

	public PieChartLabelPager(Context context) {
		super(context);
	}

	public PieChartLabelPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}
	
	public final void setLabelAdapter(PieChartLabelAdapter adapter) {
		super.a(adapter);
		// Goes through the overridden a(int), so the superclass receives the virtual offset
		// itself.
		a(0);
	}

	@Override
	public final void a(int position, boolean smoothScroll) {
		super.a(getVirtualOffset() + position, smoothScroll);
	}

	@Override
	public final void a(int position) {
		super.a(getVirtualOffset() + position);
	}

	@Override
	public final int a_4() {
		// With no items, 0 is returned instead of dividing by zero.
		return ((PieChartLabelAdapter) a()).getRealCount() == 0 ? 0 : super.a_4() % ((PieChartLabelAdapter) a()).getRealCount();
	}

	private int getVirtualOffset() {
		return ((PieChartLabelAdapter) a()).getRealCount() * 10000;
	}
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent ev)
	{
		// On touch down the parent is told not to intercept, so it cannot take over the rest of
		// the gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (parentView != null) parentView.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(ev);
	}
}
