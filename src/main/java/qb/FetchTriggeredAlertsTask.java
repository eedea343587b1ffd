package qb;

import android.os.AsyncTask;

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;
import com.velnovel.android.mdm.service.entities.VelraNexTriggeredAlert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;
import plans.VelraNexListener;

/**
 * Reads the shared plan alerts not yet acknowledged in the background and hands them to the
 * listener on the main thread.
 */
public final class FetchTriggeredAlertsTask extends AsyncTask<Void, Void, VelraNexResponse> {
    public final VelraNexListener listener;

    public FetchTriggeredAlertsTask(VelraNexListener listener) {
        this.listener = listener;
    }

    @Override
    protected VelraNexResponse doInBackground(Void... params) {
        VelraNexResponse response = new VelraNexResponse(null, VelraNexRequestTypeEnum.FetchAllVelraNexTriggeredAlerts);
        List<VelraNexTriggeredAlert> pending = new ArrayList<>();
        try {
            for (VelraNexTriggeredAlert alert : PersistentStoreManager.getInstance().helper.getVelraNexTriggeredAlertDao().queryForAll()) {
                if (!alert.getAcknowledged()) {
                    pending.add(alert);
                }
            }
            response.setServerResponseCode(ServerResponseCodeEnum.Ok);
            response.setWasSuccessful(true);
        } catch (SQLException e) {
            Logger.warn("PersistentStoreManager", Logger.format("<--> fetchVelraNexTriggeredAlerts(error [%s])", e.getMessage()));
            response.setServerResponseCode(ServerResponseCodeEnum.InternalError);
            response.setWasSuccessful(false);
        }
        response.setTriggeredAlerts(pending);
        return response;
    }

    @Override
    protected void onPostExecute(VelraNexResponse response) {
        listener.onVelraNexResponse(response);
    }
}
