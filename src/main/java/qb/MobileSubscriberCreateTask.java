package qb;

import android.os.AsyncTask;

import com.velnovel.android.mdm.service.entities.BucketedAppUsage;
import com.velnovel.android.mdm.service.entities.BucketedUsage;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.MdmDate;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.UsageResponse;
import com.velnovel.android.mdm.service.entities.UsageResponseTypeEnum;

import java.util.HashMap;
import java.util.List;

import app.db.upgrade.PersistentStoreManager;
import app.db.upgrade.UsageWithAppVersionRowMapper;
import app.hibernation.Logger;
import java.sql.SQLException;
import plans.UsageResponseListener;

/**
 * Reads the usage of the given plans between two times in buckets of the given interval in the
 * background and hands it, under the request id, to the view on the main thread.
 */
public final class MobileSubscriberCreateTask extends AsyncTask<Void, Void, UsageResponse> {
    public final String requestId;
    public final long startDate;
    public final long endDate;
    public final List<PlanConfig> planConfigs;
    public final UsageCategoryEnum category;
    public final UsageFilterEnum filter;
    public final boolean includeAdjustment;
    public final boolean includeRemaining;
    public final IntervalTypeEnum interval;
    public final MdmDate boundaryDate;
    public final UsageResponseListener view;
    public final HashMap<String, Long> cache;

    public MobileSubscriberCreateTask(String requestId, long startDate, long endDate, List<PlanConfig> planConfigs,
                                      UsageCategoryEnum category, UsageFilterEnum filter, boolean includeAdjustment,
                                      boolean includeRemaining, IntervalTypeEnum interval, MdmDate boundaryDate,
                                      UsageResponseListener view, HashMap<String, Long> cache) {
        this.requestId = requestId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.planConfigs = planConfigs;
        this.category = category;
        this.filter = filter;
        this.includeAdjustment = includeAdjustment;
        this.includeRemaining = includeRemaining;
        this.interval = interval;
        this.boundaryDate = boundaryDate;
        this.view = view;
        this.cache = cache;
    }

    @Override
    protected UsageResponse doInBackground(Void... params) {
        BucketedUsage buckets = new BucketedUsage();
        buckets.setGroupingIntervalType(interval);
        buckets.setGroupingIntervalCount(1);
        long totalUsage = 0L;
        for (Object row : PersistentStoreManager.getInstance().fetchBucketedUsage(startDate, endDate, planConfigs, interval, 1, filter)) {
            Usage usage = (Usage) row;
            buckets.add(usage.getUsageTimestamp().getTime(), usage);
            totalUsage += usage.getTotalUsage();
        }
        UsageResponse response = new UsageResponse();
        response.setGuid(requestId);
        response.setContentType(buckets.isEmpty() ? UsageResponseTypeEnum.Empty : UsageResponseTypeEnum.RawUsage);
        response.setUsageCategory(category);
        response.setFilterType(filter);
        response.setUsage(buckets);
        // Per-app usage of the whole range, under the range start: every app for the apps list, the
        // three biggest (largest first) for recent apps, which asks with includeRemaining.
        BucketedAppUsage appUsage = new BucketedAppUsage();
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        try {
            String appQuery = includeRemaining ? PersistentStoreManager.buildTopAppUsageQuery(startDate, endDate, planConfigs, filter)
                    : PersistentStoreManager.buildAppUsageQuery(startDate, endDate, planConfigs, filter);
            List appRows = store.helper.getUsageDao().queryRaw(appQuery,
                    new UsageWithAppVersionRowMapper(store, startDate, planConfigs)).getResults();
            if (!appRows.isEmpty()) {
                appUsage.getUsage().put(startDate, (List<Usage>) appRows);
            }
        } catch (SQLException e) {
            Logger.error("PersistentStoreManager", Logger.format("<--> fetchAppUsage(error [%s])", e.getMessage()));
        }
        response.setAppUsage(appUsage);
        response.setTotalUsage(totalUsage);
        return response;
    }

    @Override
    protected void onPostExecute(UsageResponse response) {
        view.onUsageResponse(response);
    }
}
