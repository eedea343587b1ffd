/*
 * Stores a new PIN on the local group object, then fetches the group from the server again, with a
 * PlanConfigHandler delivering the result to the caller.
 */
package app.velranex;

import app.callback.ResponseCallback;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

public final class SetGroupPinTask implements Runnable {
    public final VelraNexManager manager;
    public final String pin;
    public final String password;
    public final ResponseCallback callback;

    public SetGroupPinTask(final VelraNexManager manager, final String pin, final VelraNexServerResponse callback) {
        this.manager = manager;
        this.pin = pin;
        // Fixed at construction and passed as getGroup's first argument, the slot where
        // DeferredGroupTask passes a group name.
        this.password = "";
        this.callback = callback;
    }

    @Override
    public final void run() {
        manager.requestInFlight = true;
        VelraNexGroup group = manager.getGroup();
        group.setGroupPin(pin);
        manager.regularSyncRequests.getGroup(password, group, manager.new PlanConfigHandler(callback));
    }
}
