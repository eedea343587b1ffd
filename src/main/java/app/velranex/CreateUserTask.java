/*
 * Creates the server-side user for the current group. It marks a request in flight and sends the
 * group id and the device user's display name through the ConfigHandler API. The reply goes to a
 * RegisterAfterCreateCallback, which registers the device when the create succeeds.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import app.velranex.handler.ConfigHandler;
import app.velranex.handler.ConfigResponseCallback;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UserRequest;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexUser;

public final class CreateUserTask implements Runnable {
    public final VelraNexManager manager;
    public final ResponseCallback callback;

    public CreateUserTask(final VelraNexManager manager, final RegisterAfterCreateCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // RegisterAfterCreateCallback clears this flag when the create fails.
        manager.requestInFlight = true;
        ConfigHandler configHandler = manager.statsRequests;
        VelraNexGroup group = manager.getGroup();
        VelraNexUser velraNexUser = manager.getDevice().getVelraNexUser();
        Logger.d("UserHandler", "createUser");
        Logger.d("UserHandler", "buildCreateUserRequest");
        UserRequest request = new UserRequest();
        request.setGroupId(group.getServerGroupId());
        request.setUserDisplayName(velraNexUser.getDisplayName());
        configHandler.api.createUser(request).enqueue(new ConfigResponseCallback(configHandler, callback));
    }
}
