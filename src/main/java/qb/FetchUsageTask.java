package qb;

import android.os.AsyncTask;

import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.UsageResponse;
import com.velnovel.android.mdm.service.entities.UsageResponseTypeEnum;

import java.util.List;

import app.db.upgrade.PersistentStoreManager;
import plans.UsageResponseListener;

/**
 * Reads the total usage of the given plans between two times in the background and hands it, under
 * the request id, to the view on the main thread.
 */
public final class FetchUsageTask extends AsyncTask<Void, Void, UsageResponse> {
    public final String requestId;
    public final long startDate;
    public final long endDate;
    public final List<PlanConfig> planConfigs;
    public final UsageCategoryEnum category;
    public final UsageFilterEnum filter;
    public final UsageResponseListener view;

    public FetchUsageTask(String requestId, long startDate, long endDate, List<PlanConfig> planConfigs,
                          UsageCategoryEnum category, UsageFilterEnum filter, UsageResponseListener view) {
        this.requestId = requestId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.planConfigs = planConfigs;
        this.category = category;
        this.filter = filter;
        this.view = view;
    }

    @Override
    protected UsageResponse doInBackground(Void... params) {
        long totalUsage = PersistentStoreManager.getInstance().fetchTotalUsage(startDate, endDate, category, filter, planConfigs);
        UsageResponse response = new UsageResponse();
        response.setGuid(requestId);
        response.setContentType(UsageResponseTypeEnum.TotalUsage);
        response.setUsageCategory(category);
        response.setFilterType(filter);
        response.setTotalUsage(totalUsage);
        return response;
    }

    @Override
    protected void onPostExecute(UsageResponse response) {
        view.onUsageResponse(response);
    }
}
