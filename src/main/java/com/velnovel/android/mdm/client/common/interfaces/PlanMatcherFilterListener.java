package com.velnovel.android.mdm.client.common.interfaces;

import com.velnovel.android.mdm.common.sdk.entities.RecommendedPlanFilter;

import java.util.List;

/**
 * The plan matcher's filter drawer: the carriers to choose from, the saved filter, and saving it.
 */
public interface PlanMatcherFilterListener
{
   List<String> getCarrierNames();

   RecommendedPlanFilter getRecommendedPlanFilter();

   void setFilterMaxLines(int max);

   void saveFilter();

   void closeFilterDrawer();
}
