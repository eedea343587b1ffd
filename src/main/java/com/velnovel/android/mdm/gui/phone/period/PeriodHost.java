package com.velnovel.android.mdm.gui.phone.period;

import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;

/**
 * What a page with the phone's time bar (TimeViewManager) shows: the granularity and period the bar
 * selected, the plan of a plan-based granularity, and the preference key the granularity is stored
 * under. The bar changes these fields and tells the host the range it may step in and each step.
 */
public abstract class PeriodHost
{
    public Granularity granularity = Granularity.MONTH;
    public BillingPeriod currentPeriod = new BillingPeriod();
    public Plan activePlan;
    public String granularityPrefKey;

    /** The range of periods the bar may step in for the granularity (latest first). */
    public abstract void setRange(Granularity granularity, BillingPeriod maxRange, BillingPeriod minRange);

    /** The bar is about to step the current period back. */
    public abstract void onStepBack();

    /** The bar is about to step the current period forward. */
    public abstract void onStepForward();
}
