package com.velnovel.android.mdm.data;

import com.velnovel.android.mdm.util.NetworkTypes;

/**
 * What the older (gui) screens have loaded and must load again: a reset, an import or a change of
 * mode marks the data stale (needsReload), and the home screen reloads it on its next refresh. It
 * also keeps the last mobile-data state and the last answer to the data-connection question.
 */
public final class AppDataManager
{
    /** Set when the screens' data is stale; the home screen clears it once it reloaded. */
    public static volatile boolean needsReload = false;
    /** Set when a plan was saved. */
    public static volatile boolean planChanged = false;

    private static Boolean dataEnabled = null;
    private static Boolean decision = null;

    private AppDataManager()
    {
    }

    private static void invalidate()
    {
        needsReload = true;
    }

    // ---- after a plan sync (dialog 61): usage, alarms and plan are read afresh

    public static void resetUsage()
    {
        invalidate();
    }

    public static void resetAlarms()
    {
        invalidate();
    }

    public static void resetPlan()
    {
        planChanged = true;
        invalidate();
    }

    /** The plan of one network type was edited. */
    public static void resetPlanCache(NetworkTypes.NetworkType type)
    {
        resetPlan();
    }

    /** The usage of one network type was edited. */
    public static void resetUsageCache(NetworkTypes.NetworkType type)
    {
        invalidate();
    }

    // ---- after an import (GuiBroadcastReceiver)

    public static void recalculateMobileData()
    {
        invalidate();
    }

    public static void recalculateRoamingData()
    {
        invalidate();
    }

    public static void recalculateWifiData()
    {
        invalidate();
    }

    public static void recalculateAppData()
    {
        invalidate();
    }

    // ---- on a refresh of the home screens

    public static void refreshUsage()
    {
        invalidate();
    }

    public static void refreshSummary()
    {
        invalidate();
    }

    public static void refreshLimits()
    {
        invalidate();
    }

    public static void refreshAlerts()
    {
        invalidate();
    }

    public static void refreshBarChart()
    {
        invalidate();
    }

    public static void refreshAppList()
    {
        invalidate();
    }

    // ---- cached states

    public static boolean hasCachedDataEnabled()
    {
        return dataEnabled != null;
    }

    public static boolean isDataEnabled()
    {
        return dataEnabled != null && dataEnabled;
    }

    public static void setDataEnabled(boolean enabled)
    {
        dataEnabled = enabled;
    }

    public static boolean hasCachedDecision()
    {
        return decision != null;
    }

    public static boolean getCachedDecision()
    {
        return decision != null && decision;
    }

    public static void cacheDecision(boolean showDialog)
    {
        decision = showDialog;
    }
}
