/*
 * Widens the area that reacts to touches on the fragment's missingDaysText by 16 dp on every side
 * by installing a TouchDelegate on cycleUsageContainer. The hit rectangle only has meaning once
 * the view has been laid out, and nothing is done when the fragment is no longer added.
 */
package app.dataplan.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;

public final class TouchAreaExpander implements Runnable {

    public final SummaryGeneralUsageFragment fragment;

    public TouchAreaExpander(final SummaryGeneralUsageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            final Resources r = fragment.getResources();
            // 16 dp in pixels for the current screen, e.g. 32 px at a density of 2.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
            Rect delegateArea = new Rect();
            // getHitRect gives coordinates in the parent's space and a TouchDelegate reads its
            // rectangle in the space of the view it is set on, so cycleUsageContainer has to be
            // that parent.
            fragment.missingDaysText.getHitRect(delegateArea);
            delegateArea.top -= px;
            delegateArea.bottom += px;
            delegateArea.left -= px;
            delegateArea.right += px;
            TouchDelegate touchDelegate = new TouchDelegate(delegateArea, fragment.missingDaysText);
            fragment.cycleUsageContainer.setTouchDelegate(touchDelegate);
        }
    }
}
