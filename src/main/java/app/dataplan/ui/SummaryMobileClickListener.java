/*
 * Click listener that asks the given fragment's summaryHost to load; it holds the fragment for its
 * whole lifetime.
 */
package app.dataplan.ui;

import android.view.View;

public final class SummaryMobileClickListener implements View.OnClickListener {
    public final SummaryMobileFragment summaryFragment;


    public SummaryMobileClickListener(SummaryMobileFragment summaryFragment) {
        this.summaryFragment = summaryFragment;
    }


    @Override
    public final void onClick(View v) {
        summaryFragment.summaryHost.load();
    }
}
