package com.velnovel.android.mdm.client.common.application;

/**
 * The screens the older screens report to analytics, with the name they are reported under.
 */
public enum AnalyticsScreen
{
    PlanRecommender("Plan Recommender");

    public final String screenName;

    AnalyticsScreen(String screenName)
    {
        this.screenName = screenName;
    }
}
