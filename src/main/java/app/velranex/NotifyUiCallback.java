/*
 * Logs the server code and dispatches event 2005 through the engine's dispatcher.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.context2.ServiceLocator;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

public final class NotifyUiCallback implements ResponseCallback {

    public final VelraNexManager manager;

    public NotifyUiCallback(final VelraNexManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResponse(ServerResponseCodeEnum srce) {
        Logger.d("VelraNexManager", "responseCode: " + srce);
        // Event code 2005 goes to both notifiers
        ServiceLocator serviceLocator = (ServiceLocator) manager.engineContext;
        serviceLocator.dispatcher.dispatch(2005, null);
    }
}
