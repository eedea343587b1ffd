/*
 * Sends an updated group definition to the server with a device list chosen by the caller.
 */
package app.velranex;

import app.callback.ResponseCallback;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

import java.util.List;

public final class GroupUpdateTask implements Runnable {
    public final VelraNexManager manager;
    public final String groupName;
    public final boolean enabled;
    public final String pin;
    public final VelraNexPlanConfig planConfig;
    /**
     * A raw List passed straight to updateGroup. Unlike in GroupListUpdateTask, it is fixed at
     * construction, and nothing here checks it for null.
     */
    public final List devices;
    public final ResponseCallback callback;

    public GroupUpdateTask(final VelraNexManager manager, final VelraNexPlanConfig planConfig, final String groupName, final boolean enabled, final List devices, final VelraNexServerResponse listener) {
        this.manager = manager;
        this.groupName = groupName;
        this.enabled = enabled;
        // The pin is always null for this task; updateGroup receives it alongside the enabled
        // flag.
        this.pin = null;
        this.planConfig = planConfig;
        this.devices = devices;
        this.callback = listener;
    }

    @Override
    public final void run() {
        manager.regularSyncRequests.updateGroup(manager.getGroup(), planConfig, groupName, pin, enabled, devices, callback);
    }
}
