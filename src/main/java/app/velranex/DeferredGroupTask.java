/*
 * Fetches the group's details through GroupHandler.getGroup; the enabled flag chooses when the
 * caller hears back.
 */
package app.velranex;

import app.callback.ResponseCallback;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;

public final class DeferredGroupTask implements Runnable {
    public final VelraNexManager manager;
    public final boolean enabled;
    public final String groupName;
    public final VelraNexGroup group;
    public final ResponseCallback callback;

    public DeferredGroupTask(final VelraNexManager manager, final boolean enabled, final String groupName, final VelraNexGroup group, final ResponseCallback listener) {
        this.manager = manager;
        this.enabled = enabled;
        this.groupName = groupName;
        this.group = group;
        this.callback = listener;
    }

    @Override
    public final void run() {
        // When disabled, the fetch's notifier gets a null callback and the caller is told
        // PendingServerResponse at once, before any reply. When enabled, the notifier carries the
        // caller's callback and reports the server outcome.
        if (!enabled) {
            manager.regularSyncRequests.getGroup(groupName, group, manager.new GroupDetailsNotifier(null));
            callback.onResponse(ServerResponseCodeEnum.PendingServerResponse);
        } else {
            manager.regularSyncRequests.getGroup(groupName, group, manager.new GroupDetailsNotifier(callback));
        }
    }
}
