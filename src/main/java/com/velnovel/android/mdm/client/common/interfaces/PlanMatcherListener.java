package com.velnovel.android.mdm.client.common.interfaces;

import com.velnovel.android.mdm.common.sdk.entities.AvailableRegion;

/**
 * What the plan matcher's screens report to their host: finished steps, the chosen region and
 * costs, and what the user saw on the recommendations.
 */
public interface PlanMatcherListener
{
   void markStepComplete();

   void onRegionSelected(AvailableRegion availableRegion);

   void onCostConfigured(float userExpenditure, int lineCount);

   void onCostUpdated(float userExpenditure, int lineCount);

   void trackScreenLanded(int pagePosition);

   void initFilterDrawer();

   void checkSavingsCheckins();

   void clearResumed();

   void setNotificationEnabled(boolean isEnabled);

   void markPlanOrderSeen();

   void hideLoading();

   void sendHasUsedEvent();

   void onPlanOrderStatusChanged();
}
