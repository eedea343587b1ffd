/*
 * Creates a server group for this device under the mobile plan. It marks a request as in flight
 * and pushes any shared mobile plan config to the event bus. It then builds a GroupRequest from
 * the device, its user and the mobile plan config, and enqueues it. PlanFetchCallback hands the
 * reply to a GroupSyncHandler that wraps the caller's callback.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import app.velranex.handler.GroupHandler;
import app.velranex.handler.PlanFetchCallback;
import app.velranex.handler.VelraNexHelper;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupRequest;
import com.google.gson.Gson;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexQuotaTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

public final class CreateGroupTask implements Runnable {
    public final VelraNexManager manager;
    public final String groupName;
    public final ResponseCallback callback;

    public CreateGroupTask(final VelraNexManager manager, final String groupName, final VelraNexServerResponse listener) {
        this.manager = manager;
        this.groupName = groupName;
        this.callback = listener;
    }
    @Override
    public final void run() {
        // Set before any other work so code reading requestInFlight sees the create in progress;
        // this task never clears it.
        manager.requestInFlight = true;
        PlanConfig sharedConfig = manager.getMobilePlanConfig();
        // A null shared config skips only the event-bus update and broadcast; the group request is
        // still built and sent.
        if (sharedConfig != null) {
            manager.eventBus.updatePlanConfig(sharedConfig);
            manager.eventBus.helper.broadcastSyncEvent(sharedConfig);
        }
        manager.pendingRefresh = false;
        GroupHandler groupHandler = manager.regularSyncRequests;
        VelraNexDevice device = manager.getDevice();
        // If this returns null, the getVelraNexGroup call on the quota line throws
        // NullPointerException.
        VelraNexPlanConfig planConfig = manager.fetchPlanConfig(PlanModeTypeEnum.Mobile);
        VelraNexManager.GroupSyncHandler handler = manager.new GroupSyncHandler(callback);
        Logger.d("GroupHandler", "createGroup");
        Logger.d("GroupHandler", "buildCreateGroupRequest");
        Gson gson = new Gson();
        GroupRequest request = new GroupRequest();
        request.setUserDisplayName(device.getVelraNexUser().getDisplayName());
        request.setDeviceId(device.getDeviceId());
        request.setSimId(device.getSimId());
        request.setDeviceDisplayName(device.getDisplayName());
        request.setAdminPassword(groupName);
        // The plan config entry is serialized to a JSON string with Gson and sent as a text field
        // of the request.
        request.setPlanConfig(gson.toJson(VelraNexHelper.buildPlanConfigEntry(planConfig)));
        // True only when the group's quota type is Relative; any other quota type sends false.
        request.setUseRelativeQuotas(planConfig.getVelraNexGroup().getQuotaType().equals(VelraNexQuotaTypeEnum.Relative));
        groupHandler.api.createGroup(request).enqueue(new PlanFetchCallback(groupHandler, handler));
    }
}
