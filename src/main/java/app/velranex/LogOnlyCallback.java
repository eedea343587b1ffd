/*
 * Callback that only logs the server response code and takes no other action, for calls whose
 * outcome needs no follow-up.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

public final class LogOnlyCallback implements ResponseCallback {
    @Override
    public final void onResponse(ServerResponseCodeEnum responseCode) {
        Logger.d("VelraNexManager", "responseCode: " + responseCode);
    }
}
