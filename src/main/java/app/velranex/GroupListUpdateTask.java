/*
 * Pushes an updated group definition to the server together with the manager's current device
 * list.
 */
package app.velranex;

import app.callback.ResponseCallback;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

public final class GroupListUpdateTask implements Runnable {
    public final VelraNexManager manager;
    public final boolean useDeviceList;
    public final String groupName;
    public final boolean enabled;
    public final String pin;
    public final VelraNexPlanConfig planConfig;
    public final ResponseCallback callback;

    public GroupListUpdateTask(final VelraNexManager manager, final VelraNexPlanConfig planConfig, final String groupName, final boolean enabled, final VelraNexServerResponse listener) {
        this.manager = manager;
        // Always true here, so run always passes manager.getDevices(); pin is likewise always
        // null, as in GroupUpdateTask.
        this.useDeviceList = true;
        this.groupName = groupName;
        this.enabled = enabled;
        this.pin = null;
        this.planConfig = planConfig;
        this.callback = listener;
    }

    @Override
    public final void run() {
        // The device list is read when the task runs, not when it is constructed.
        manager.regularSyncRequests.updateGroup(manager.getGroup(), planConfig, groupName, pin, enabled, useDeviceList ? manager.getDevices() : null, callback);
    }
}
