/*
 * Describes a usage series that collects UsageStat entries per usage filter and reports a total
 * per filter. It also carries its plan configurations, a base plan, a visibility flag and a plan
 * mode. Implementations must be comparable and parcelable.
 */
package com.velnovel.android.mdm.client.common.interfaces;

import android.os.Parcelable;

import com.velnovel.android.mdm.client.common.data.UsageStat;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;

import java.util.ArrayList;
import java.util.List;

import plans.Plan;

public interface IUsageSeries extends Comparable<IUsageSeries>, Parcelable {
	public long getTotalUsage(UsageFilterEnum usageFilter);
	public void addUsageStat(UsageStat interval, UsageFilterEnum usageFilter);
	public void addPlanConfig(Plan plansDiscovered);
	/**
	 * This returns a raw ArrayList, so callers have to cast its elements themselves.
	 */
	public ArrayList getUsageStats(UsageFilterEnum usageFilter);
	public Plan getBasePlanConfig();
	public boolean getIsVisible();
	public List<Plan> getPlanConfigs();
	public void setIsVisible(boolean isVisible);
	public PlanModeTypeEnum getPlanModeType();
}
