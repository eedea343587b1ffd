/*
 * Handles a click on a legend toggle: while the owning LegendFragment has legendEnabled set, it
 * passes its fixed series to the owner's listener through addUsageSeries, and otherwise does
 * nothing.
 */
package app.dataplan.ui;

import android.view.View;

import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;

public final class SeriesToggleClickListener implements View.OnClickListener {

    public final LegendFragment owner;

    public final IUsageSeries series;

    // ---------------------------------------------------------------------------

    public SeriesToggleClickListener(LegendFragment owner, IUsageSeries series) {
        this.owner = owner;
        this.series = series;
    }


    // ---------------------------------------------------------------------------
    // Implements android.view.View.OnClickListener:
    // ---------------------------------------------------------------------------

    @Override
    public final void onClick(View v) {
        // The effect is the same as the select listener's; both only add the series and never
        // remove it.
        if (owner.legendEnabled) {
            owner.listener.addUsageSeries(series);
        }
    }

}
