/*
 * After a successful reply, starts a plan-usage sync whose own result is only logged by a
 * LogOnlyCallback. Any other response code is logged and nothing further happens, with no retry.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

public final class LogResponseCallback implements ResponseCallback {
    public final VelraNexManager manager;

    public LogResponseCallback(final VelraNexManager manager) {
        this.manager = manager;
    }


    @Override
    public final void onResponse(ServerResponseCodeEnum responseCode) {
        Logger.d("VelraNexManager", "responseCode: " + responseCode);
        if (responseCode == ServerResponseCodeEnum.Ok) {
            ResponseCallback logOnlyCallback = new LogOnlyCallback();
            manager.syncPlanUsage(logOnlyCallback);
        }
    }
}
