/*
 * Measures the summary bar once layout has finished. It removes itself from the observer, stops if
 * any view it needs is null, takes the bar width from the unlimited container when that is visible
 * and from the progress bar container otherwise, stores it with the days-left indicator's width on
 * the fragment, and calls layoutDaysLeft to place the indicator.
 */
package app.dataplan.ui;

import android.view.View;
import android.view.ViewTreeObserver;

public final class LayoutMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SummaryGeneralUsageFragment fragment;

    public LayoutMeasureListener(final SummaryGeneralUsageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so it runs once, even when the null check below returns early.
        fragment.summaryProgressContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (fragment.progressBarContainer == null || fragment.daysLeft == null || fragment.daysLeftIndicator == null || fragment.unlimitedContainer == null) {
            return;
        }

        if (fragment.unlimitedContainer.getVisibility() == View.VISIBLE) {
            fragment.barWidth = fragment.unlimitedContainer.getMeasuredWidth();
        } else {
            fragment.barWidth = fragment.progressBarContainer.getMeasuredWidth();
        }
        fragment.indicatorWidth = fragment.daysLeftIndicator.getMeasuredWidth();
        fragment.layoutDaysLeft();
    }
}
