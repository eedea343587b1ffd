/*
 * Click listener that passes the fragment's missingData to its summaryHost through setMissingData.
 */
package app.dataplan.ui;

import android.view.View;

public final class MissingDataClickListener implements View.OnClickListener {

    public final SummaryGeneralUsageFragment fragment;

    public MissingDataClickListener(final SummaryGeneralUsageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.summaryHost.setMissingData(fragment.missingData);
    }
}
