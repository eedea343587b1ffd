/*
 * Implements ResponseCallback by writing each server response code to the debug log under the
 * "VelraNexManager" tag, and does nothing else.
 */
package app.velranex;

import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import app.callback.ResponseCallback;

public final class ResponseLogger implements ResponseCallback {
    @Override
    public final void onResponse(ServerResponseCodeEnum responseCode) {
        Logger.debug("VelraNexManager", "responseCode: " + responseCode);
    }
}
