package tasks;

import android.os.AsyncTask;

import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.TimestampResponse;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.util.List;

import app.context2.ServiceLocator;
import plans.UsageResponseListener;

/**
 * Reads, in the background, the time of the earliest usage stored for the given plans in one
 * category and hands it, under the request id, to the view on the main thread. A timestamp of 0
 * means no usage is stored.
 */
public final class FetchTimestampTask extends AsyncTask<Void, Void, TimestampResponse> {
    public final String requestId;
    public final List<PlanConfig> planConfigs;
    public final UsageCategoryEnum category;
    public final ServiceLocator service;
    public final UsageResponseListener view;

    public FetchTimestampTask(String requestId, List<PlanConfig> planConfigs, UsageCategoryEnum category,
                              ServiceLocator service, UsageResponseListener view) {
        this.requestId = requestId;
        this.planConfigs = planConfigs;
        this.category = category;
        this.service = service;
        this.view = view;
    }

    @Override
    protected TimestampResponse doInBackground(Void... params) {
        TimestampResponse response = new TimestampResponse();
        response.setGuid(requestId);
        response.setUsageCategory(category);
        response.setTimestamp(service.persistentStoreManager.fetchEarliestUsageDate(planConfigs, category).getTime());
        return response;
    }

    @Override
    protected void onPostExecute(TimestampResponse response) {
        view.onTimestampResponse(response);
    }
}
