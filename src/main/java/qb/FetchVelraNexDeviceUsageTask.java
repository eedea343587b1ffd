package qb;

import android.os.AsyncTask;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;

import app.velranex.VelraNexManager;
import plans.VelraNexListener;

/**
 * Reads the shared plan usage of one device between two times in the background and hands it, under
 * the request id, to the listener on the main thread.
 */
public final class FetchVelraNexDeviceUsageTask extends AsyncTask<Void, Void, VelraNexResponse> {
    public final String requestId;
    public final long startDate;
    public final long endDate;
    public final VelraNexListener listener;
    public final VelraNexDevice device;
    public final VelraNexManager manager;

    public FetchVelraNexDeviceUsageTask(String requestId, long startDate, long endDate, VelraNexListener listener,
                                  VelraNexDevice device, VelraNexManager manager) {
        this.requestId = requestId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.listener = listener;
        this.device = device;
        this.manager = manager;
    }

    @Override
    protected VelraNexResponse doInBackground(Void... params) {
        VelraNexResponse response = new VelraNexResponse(requestId, VelraNexRequestTypeEnum.FetchUsageForVelraNexDevice);
        response.setVelraNexDevice(device);
        response.setUsage(manager.getPersistentStore().fetchTotalVelraNexUsageForDevice(startDate, endDate, device));
        response.setServerResponseCode(ServerResponseCodeEnum.Ok);
        response.setWasSuccessful(true);
        return response;
    }

    @Override
    protected void onPostExecute(VelraNexResponse response) {
        listener.onVelraNexResponse(response);
    }
}
