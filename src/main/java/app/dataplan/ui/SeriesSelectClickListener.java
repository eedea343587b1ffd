/*
 * Handles a click on a legend entry: while the owning LegendFragment has legendEnabled set, it
 * hands the series fixed at construction to the owner's listener through addUsageSeries, and
 * otherwise ignores the click.
 */
package app.dataplan.ui;

import android.view.View;

import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;

public final class SeriesSelectClickListener implements View.OnClickListener {

    public final LegendFragment owner;
    public final IUsageSeries series;

    // ---------------------------------------------------------------------------

    public SeriesSelectClickListener(LegendFragment owner, IUsageSeries series) {
        this.owner = owner;
        this.series = series;
    }


    // ---------------------------------------------------------------------------
    // Implements android.view.View.OnClickListener:
    // ---------------------------------------------------------------------------

    @Override
    public final void onClick(View v) {
        // owner.listener is read only when the legend is enabled, so clicks on a disabled legend
        // never reach it.
        if (owner.legendEnabled) {
            owner.listener.addUsageSeries(series);
        }
    }

}
