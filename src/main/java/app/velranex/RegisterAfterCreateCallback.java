/*
 * Chains device registration after a successful user creation. On Ok it posts a RegisterDeviceTask
 * to the manager's handler with the same caller callback, and that callback then receives the
 * registration result.
 */
package app.velranex;

import app.callback.ResponseCallback;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

public final class RegisterAfterCreateCallback implements ResponseCallback {

    public final VelraNexManager manager;
    public final ResponseCallback callback;

    public RegisterAfterCreateCallback(final VelraNexManager manager, final VelraNexServerResponse callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onResponse(ServerResponseCodeEnum srce) {
        if (srce == ServerResponseCodeEnum.Ok) {
            manager.postToHandler(new RegisterDeviceTask(manager, callback));
        } else {
            // On failure, the in-flight flag set by CreateUserTask is cleared here and the caller
            // gets the failing code.
            manager.requestInFlight = false;
            callback.onResponse(srce);
        }
    }
}
