/*
 * Reads a JSON string stored under the given name in the persistent store and turns it into a
 * HistoricalUsageInterval with one shared Gson instance; a missing entry reads as an empty string.
 */
package com.velnovel.android.mdm.service.utils;

import com.google.gson.Gson;
import com.velnovel.android.mdm.service.entities.HistoricalUsageInterval;

import app.plan.PlanController;
import app.db.upgrade.PersistentStoreManager;

public final class HistoricalUsageJson
{
    // region Fields
    public static final Gson gson = new Gson();
    // endregion

    // region Methods
    public static Object loadHistoricalUsage(String name)
    {
        PlanController.getInstance();
        String json = PersistentStoreManager.getInstance().getStringContext(name, "");
        // Gson returns null for an empty string, so a missing entry yields null.
        return gson.fromJson(json, HistoricalUsageInterval.class);
    }
    // endregion
}
