/*
 * Reacts to a server reply by refreshing the group details, both on success and on two error
 * codes.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

public final class GroupRefreshCallback implements ResponseCallback {

    public final VelraNexManager manager;

    public GroupRefreshCallback(final VelraNexManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResponse(ServerResponseCodeEnum srce) {
        Logger.d("VelraNexManager", "responseCode: " + srce);
        if (srce == ServerResponseCodeEnum.Ok) {
            manager.refreshGroupDetails();
        } else if (srce == ServerResponseCodeEnum.BadRequest || srce == ServerResponseCodeEnum.NotFound) {
            manager.getGroup().setServerGroupDetailsLastModifiedTime("0");
            manager.refreshGroupDetails();
        }
    }
}
