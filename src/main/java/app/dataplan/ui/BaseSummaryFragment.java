/*
 * Base for plan summary screens. onAttach takes the host as a SummaryView, and onCreate reads the
 * plan mode from the arguments. onViewCreated lets the subclass bind its views, then reload
 * fetches the data summary series from the host, computes the forecast and a status code, and
 * calls updateContent. Subclasses supply the layout, say whether a data summary is wanted, and
 * decide how the fields are shown.
 */
package app.dataplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velnovel.android.mdm.client.common.data.SummarySeries;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;
import com.velnovel.android.mdm.service.utils.RemainingUsageCalculator;

import app.hibernation.Logger;
import app.plan.view.Refreshable;
import app.plan.view.SummaryView;
import plans.Plan;
import provider.ForecastUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

abstract public class BaseSummaryFragment extends BaseSettingsFragment implements Refreshable {
    private static final String LOG_TAG = "BaseSummaryFragmentNEW";
    @Nullable
    public SummaryView summaryHost;
    public LayoutInflater inflater;
    public long forecastValue;
    public int status;
    public long usageLimit;
    public long dataCycleUsage;
    public long cycleLength;
    public PlanModeTypeEnum planMode;
    public SummarySeries summarySeries;
    public Plan planConfig;

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.summaryHost = (SummaryView) context;
        } catch (ClassCastException e) {
            // summaryHost stays null when the host is not a SummaryView.
            Logger.error(LOG_TAG, "Unable to cast Activity to ISummaryActivity");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.inflater = LayoutInflater.from(getActivity());
        Bundle arguments = getArguments();
        // The plan type is read under the key "planType"; without it the fragment falls back to
        // Mobile mode.
        if (arguments != null && arguments.containsKey("planType")) {
            this.planMode = (PlanModeTypeEnum) arguments.getParcelable("planType");
        } else {
            Logger.warn(LOG_TAG, "FRAGMENT_ARG_PLAN_TYPE not set. Unknown SummaryFragment initiated. Please call createBundle(PlanModeTypeEnum) in Fragment implementation");
            this.planMode = PlanModeTypeEnum.Mobile;
        }
    }

    @Override // BaseSettingsFragment
    public final void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // setupViews runs before reload so that updateContent writes into views the subclass has
        // already found.
        setupViews(view);
        reload();
    }

    public abstract void setupViews(View view);

    @Override // androidx.fragment.app.Fragment
    @NonNull
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(getLayoutResId(), viewGroup, false);
    }

    public abstract boolean hasDataSummary();

    public abstract void updateContent();

    public abstract int getLayoutResId();

    @Override // app.plan.view.Refreshable
    public void reload() {
        // isAdded keeps reload from doing anything while the fragment is not attached to an
        // activity.
        if (isAdded()) {
            this.summarySeries = this.summaryHost.getSummarySeries(this.planMode, UsageCategoryEnum.Data, hasDataSummary());
            computeForecast();
            // Status is decided in order, and each later match overwrites the earlier one: 2 by
            // default, 4 when the forecast exceeds the limit, 3 when the adjusted total already
            // exceeds it, 0 when the plan starts in the future, and 1 when it has expired. An
            // unconfigured plan gets 5. For example, a forecast and a total both above a limit of
            // 1000 give 3, not 4, and a usageLimit of -1 skips both limit checks.
            if (this.planConfig.getIsConfigured()) {
                this.status = 2;
                if (this.forecastValue > this.usageLimit && this.usageLimit != -1) {
                    this.status = 4;
                }
                if (this.summarySeries.getAdjustedTotal() > this.usageLimit && this.usageLimit != -1) {
                    this.status = 3;
                }
                if (this.planConfig.getStartDate().after(new Date())) {
                    this.status = 0;
                }
                Date expirationDate = this.planConfig.getExpirationDate();
                if (expirationDate != null && expirationDate.before(new Date())) {
                    this.status = 1;
                }
            } else {
                this.status = 5;
            }
            updateContent();
        }
    }

    /**
     * Must run after summarySeries is set; it loads planConfig, which reload reads right after.
     * usageLimit is the plan limit plus the remaining usage from RemainingUsageCalculator.
     */
    public void computeForecast() {
        this.planConfig = this.summarySeries.getBasePlanConfig();
        this.usageLimit = this.planConfig.getUsageLimit() + RemainingUsageCalculator.getRemainingUsage(this.planConfig);
        this.dataCycleUsage = this.summarySeries.getAdjustedTotal();
        SummarySeries series = this.summarySeries;
        double averageUsage = 0.0;
        // Sum of usage per period over the history, periods shorter than a day count as one day
        for (int i = 0; i < series.entries.size(); i++) {
            // extras (the usages) must have at least as many items as entries (the periods),
            // or get(i) throws.
            long historyPeriod = (Long) series.entries.get(i);
            long historyUsage = (Long) series.extras.get(i);
            // Periods of zero or less add nothing. A 12-hour period is raised to 86,400,000 ms, so
            // a usage of 8,640,000 in it adds 0.1 to averageUsage. The result is the sum of these
            // per-millisecond rates over all entries and is never divided by their count.
            if (historyPeriod > 0L) {
                TimeUnit unit = TimeUnit.DAYS;
                if (historyPeriod < unit.toMillis(1L)) {
                    historyPeriod = unit.toMillis(1L);
                }
                averageUsage = (double) historyUsage / historyPeriod + averageUsage;
            }
            Logger.d("SummarySeries", "Forecast. getAverageUsage historyPeriod: " + historyPeriod + ". historyUsage : " + historyUsage);
        }
        long remainingPeriodDuration = this.summarySeries.getRemainingPeriodDuration();
        this.forecastValue = ForecastUtil.calculateForecast(this.planConfig, new Date(), this.dataCycleUsage, averageUsage);
        Logger.d(LOG_TAG, "Forecast type: " + this.summarySeries.getPlanModeType() + ". averageUsage : " + averageUsage + ". timeRemainingInPlanPeriod: " + remainingPeriodDuration + ". mDataCycleUsage: " + this.dataCycleUsage);
        this.cycleLength = this.summarySeries.peakUsage;
    }

    public final void showByteCount(long byteCount, TextView valueView, TextView unitView) {
        // Writes the text before the first space to valueView and the text after it to unitView.
        // The formatted string needs a space or split[1] throws, and anything after a second space
        // is dropped.
        String[] split = BinaryUnitType.byteCountToString(getActivity(), byteCount).split(" ");
        valueView.setText(split[0]);
        unitView.setText(split[1]);
    }
}
