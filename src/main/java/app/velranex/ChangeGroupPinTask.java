/*
 * Sends a change-PIN request for the manager's current group to the server. It reads the server
 * group id from the manager's group, fills a GroupRequest and enqueues it on the GroupHandler's
 * API. PlanSyncCallback relays the outcome to the stored callback.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import app.velranex.handler.GroupHandler;
import app.velranex.handler.PlanSyncCallback;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupRequest;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPinRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

public final class ChangeGroupPinTask implements Runnable {
    public final VelraNexManager manager;
    public final VelraNexPinRequestTypeEnum pinRequestType;
    public final String groupName;
    public final ResponseCallback callback;

    public ChangeGroupPinTask(final VelraNexManager manager, final String groupName, final VelraNexPinRequestTypeEnum pinRequestType, final VelraNexServerResponse listener) {
        this.manager = manager;
        this.groupName = groupName;
        this.pinRequestType = pinRequestType;
        this.callback = listener;
    }
    @Override
    public final void run() {
        GroupHandler groupHandler = manager.regularSyncRequests;
        VelraNexGroup group = manager.getGroup();
        Logger.d("GroupHandler", "changeGroupPin");
        Logger.d("GroupHandler", "buildChangeGroupPinRequest");
        GroupRequest request = new GroupRequest();
        request.setGroupId(group.getServerGroupId());
        // The groupName field goes into the admin password slot; the constructor stores the
        // caller's second argument unchanged.
        request.setAdminPassword(groupName);
        // The enum constant's name() string is sent, so renaming a constant changes the value the
        // server receives.
        request.setPinOperation(pinRequestType.name());
        groupHandler.api.changeGroupPin(request).enqueue(new PlanSyncCallback(groupHandler, callback));
    }
}
