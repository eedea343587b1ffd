/*
 * After a successful reply, moves the manager's lastSyncTime back by ROAMING_THROTTLE and starts a
 * plan-usage sync that dispatches the UI event through NotifyUiCallback.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

public final class SyncCooldownCallback implements ResponseCallback {

    public final VelraNexManager manager;

    public SyncCooldownCallback(final VelraNexManager manager) {
        this.manager = manager;
    }


    @Override
    public final void onResponse(ServerResponseCodeEnum srce) {
        Logger.d("VelraNexManager", "responseCode: " + srce);
        if (srce == ServerResponseCodeEnum.Ok) {
            // Other response codes only log and leave lastSyncTime unchanged.
            manager.lastSyncTime -= VelraNexManager.ROAMING_THROTTLE;
            manager.syncPlanUsage(new NotifyUiCallback(manager));
        }
    }
}
