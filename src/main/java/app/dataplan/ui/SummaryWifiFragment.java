/*
 * Shows the wifi summary. reload reads the host's series list, records the mobile and roaming Data
 * totals, keeps the wifi SummarySeries, and then defers to the base reload. updateContent shows
 * the cycle, today and forecast byte counts, picks cycle or month wording, and draws wifi's share
 * of all data traffic as an arc. The arc drawable is created once and reused on later updates.
 */
package app.dataplan.ui;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chart.ProgressArcDrawable;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.SummarySeries;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.util.List;

/**
 * Wifi Summary View
 */
public class SummaryWifiFragment extends BaseSummaryFragment {

    public TextView currentUsage;
    public TextView currentUsageUnits;
    public TextView cycleUsageDescription;
    public TextView wifiPercentage;
    public ImageView wifiPie;
    public TextView todaysUsage;
    public TextView todaysUsageUnits;
    public TextView forecastUsage;
    public TextView forecastUsageUnits;

    public ProgressArcDrawable pieDrawable;

    /**
     * Only assigned when a matching series is present, so a reload without a mobile or roaming
     * Data series keeps the earlier total.
     */
    public long mobileUsage;
    public long roamingUsage;
    /**
     * Set from summaryHost.hasSeries() on reload; it picks "this cycle" or "this month" wording.
     */
    public boolean cycleBased;

    @Override
    public final int getLayoutResId() {
        return R.layout.summary_wifi;
    }

    @Override
    public final boolean hasDataSummary() {
        return false;
    }

    @Override
    public final void setupViews(View view) {
        currentUsage = view.findViewById(R.id.currentUsage);
        currentUsageUnits = view.findViewById(R.id.currentUsageUnits);
        cycleUsageDescription = view.findViewById(R.id.cycleUsageDescription);
        wifiPercentage = view.findViewById(R.id.wifi_percentage);
        todaysUsage = view.findViewById(R.id.todaysUsage);
        todaysUsageUnits = view.findViewById(R.id.todaysUsageUnits);
        forecastUsage = view.findViewById(R.id.forecastUsage);
        forecastUsageUnits = view.findViewById(R.id.forecastUsageUnits);
        wifiPie = view.findViewById(R.id.wifi_pie);
    }

    @Override
    public final void updateContent() {
        // set current data usage that has occurred in cycle
        showByteCount(dataCycleUsage, currentUsage, currentUsageUnits);

        // set today's data usage
        showByteCount(cycleLength, todaysUsage, todaysUsageUnits);

        // set forecasted data usage for the cycle
        showByteCount(forecastValue, forecastUsage, forecastUsageUnits);

        if (cycleBased) {
            cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
        } else {
            cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisMonth_Lowercase);
        }

        // The drawable is created and attached only on the first update; later updates only change
        // its progress.
        if (pieDrawable == null) {
            pieDrawable = new ProgressArcDrawable();
            // getDimensionPixelSize returns an int, which is widened to float here, and any
            // negative size is clamped to 0.
            pieDrawable.strokeWidth = Math.max(
                    0f,
                    resources.getDimensionPixelSize(R.dimen.summary_wifi_pie_stroke_width));
            pieDrawable.edgeColor = ContextCompat.getColor(requireContext(), R.color.background);
            pieDrawable.trackColor = ContextCompat.getColor(requireContext(), R.color.progress_bar_remaining);
            pieDrawable.progressColor = ContextCompat.getColor(requireContext(), R.color.wifi);
            wifiPie.setImageDrawable(pieDrawable);
        }

        if (summarySeries != null) {
            long totalWifi = summarySeries.getAdjustedTotal();
            long totalMobile = mobileUsage;
            long totalRoaming = roamingUsage;
            long totalTraffic = totalWifi + totalMobile + totalRoaming;
            // For example, wifi 300, mobile 600 and roaming 100 give 300 / 1000 = 0.3. A zero
            // total gives 0 rather than the NaN that 0/0 would produce.
            float arcProgress = totalTraffic == 0 ? 0f : totalWifi / (float) totalTraffic;

            // The int cast truncates, so 0.999 shows as 99 and never rounds up to 100.
            wifiPercentage.setText(String.valueOf((int) (arcProgress * 100)));

            pieDrawable.progress = arcProgress;
            pieDrawable.startAngle = -90.0F;
            // Redraw the pie with the new progress.
            wifiPie.invalidateDrawable(pieDrawable);
        }
    }

    @Override
    public final void reload() {
        // When the fragment is not added, the series are not read and the stored totals keep their
        // old values, but super.reload still runs.
        if (isAdded()) {
            List<IUsageSeries> seriesList = summaryHost.getSeries();
            cycleBased = summaryHost.hasSeries();
            for (IUsageSeries series : seriesList) {
                // Every series in the list must be a SummarySeries, or this cast throws
                // ClassCastException.
                SummarySeries summarySeries = (SummarySeries) series;
                if (summarySeries.category == UsageCategoryEnum.Data) {
                    // Plan modes other than Mobile, Roaming and Wifi fall through the switch
                    // untouched.
                    switch (series.getPlanModeType()) {
                        case Mobile:
                            mobileUsage = summarySeries.getAdjustedTotal();
                            break;
                        case Roaming:
                            roamingUsage = summarySeries.getAdjustedTotal();
                            break;
                        case Wifi:
                            // `this.` is needed because the local summarySeries shadows the
                            // inherited field that updateContent reads.
                            this.summarySeries = summarySeries;
                            break;
                    }
                }
            }
        }

        // Runs on both paths, after the totals above have been updated.
        super.reload();
    }

}
