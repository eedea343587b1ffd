package qb;

import android.os.AsyncTask;

import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.UsageResponse;
import com.velnovel.android.mdm.service.entities.UsageResponseTypeEnum;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.db.upgrade.PersistentStoreManager;
import app.plan.PlanConfigLoader;
import plans.UsageResponseListener;

/**
 * Reads, for every provisioned plan, the data usage of its current period in the background and
 * hands one response per plan to the view on the main thread.
 */
public final class FetchAllUsageTask extends AsyncTask<Void, Void, List<UsageResponse>> {
    public final UsageResponseListener view;

    public FetchAllUsageTask(UsageResponseListener view) {
        this.view = view;
    }

    @Override
    protected List<UsageResponse> doInBackground(Void... params) {
        List<UsageResponse> responses = new ArrayList<>();
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        Date now = new Date();
        for (Object config : PlanConfigLoader.loadPlanConfigs()) {
            PlanConfig planConfig = (PlanConfig) config;
            long startDate = planConfig.clampToPeriodBoundary(now, PeriodBoundary.StartBoundary).getTime();
            long endDate = planConfig.clampToPeriodBoundary(now, PeriodBoundary.EndBoundary).getTime();
            UsageResponse response = new UsageResponse();
            response.setContentType(UsageResponseTypeEnum.TotalUsage);
            response.setUsageCategory(UsageCategoryEnum.Data);
            response.setFilterType(UsageFilterEnum.All);
            response.setTotalUsage(store.fetchTotalUsage(startDate, endDate, UsageCategoryEnum.Data, UsageFilterEnum.All,
                    Collections.singletonList(planConfig)));
            responses.add(response);
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<UsageResponse> responses) {
        for (UsageResponse response : responses) {
            view.onUsageResponse(response);
        }
    }
}
