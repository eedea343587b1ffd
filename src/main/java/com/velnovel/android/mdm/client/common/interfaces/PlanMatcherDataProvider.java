package com.velnovel.android.mdm.client.common.interfaces;

import com.velnovel.android.mdm.common.sdk.entities.AvailablePlan;
import com.velnovel.android.mdm.common.sdk.entities.AvailableRegion;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.util.Currency;
import java.util.List;

/**
 * What the plan matcher's screens read from their host: regions, the user's costs and averages,
 * and the recommended plans.
 */
public interface PlanMatcherDataProvider
{
   List<AvailableRegion> getAvailableRegions();

   AvailableRegion getDefaultRegion();

   float getMyPlanCost();

   long getAverageUsage(UsageCategoryEnum usageCategory);

   List<AvailablePlan> getRecommendedPlans();

   int getAvailablePlanCount();

   Currency getCarrierCurrency();

   boolean isNotificationEnabled();
}
