package qb;

import android.os.AsyncTask;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;

import app.velranex.VelraNexManager;
import plans.VelraNexListener;

/**
 * Reads the shared plan usage of one group between two times in the background and hands it, under
 * the request id, to the listener on the main thread.
 */
public final class FetchVelraNexGroupUsageTask extends AsyncTask<Void, Void, VelraNexResponse> {
    public final String requestId;
    public final long startDate;
    public final long endDate;
    public final VelraNexListener listener;
    public final VelraNexGroup group;
    public final VelraNexManager manager;

    public FetchVelraNexGroupUsageTask(String requestId, long startDate, long endDate, VelraNexListener listener,
                                  VelraNexGroup group, VelraNexManager manager) {
        this.requestId = requestId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.listener = listener;
        this.group = group;
        this.manager = manager;
    }

    @Override
    protected VelraNexResponse doInBackground(Void... params) {
        VelraNexResponse response = new VelraNexResponse(requestId, VelraNexRequestTypeEnum.FetchUsageForVelraNexGroup);
        response.setVelraNexGroup(group);
        response.setUsage(manager.getPersistentStore().fetchTotalVelraNexUsageForGroup(startDate, endDate, group));
        response.setServerResponseCode(ServerResponseCodeEnum.Ok);
        response.setWasSuccessful(true);
        return response;
    }

    @Override
    protected void onPostExecute(VelraNexResponse response) {
        listener.onVelraNexResponse(response);
    }
}
