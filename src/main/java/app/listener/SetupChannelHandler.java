package app.listener;

import app.hibernation.Logger;
import app.phoenix.PhoenixController;
import app.phoenix.PlanStateController;
import app.phoenix.PlanStateHolder;

/**
 * The first state of a shared plan that is not configured yet (type 0). Advancing sends the
 * owner's create-group request, or the member's group fetch with the entered PIN; when the request
 * succeeds the owner moves on to the created state and the member to the found state.
 */
public final class SetupChannelHandler implements ChannelHandler {

    public PlanStateHolder holder;

    @Override
    public void onSet(PlanStateHolder holder) {
        if (this.holder == null) {
            this.holder = holder;
        }
    }

    /**
     * A member can go on once a PIN is entered; the owner's form stays editable.
     */
    @Override
    public boolean contains(PlanStateController planState) {
        return planState.sharedRole != 2 || (planState.sharedKey != null && !planState.sharedKey.isEmpty());
    }

    @Override
    public boolean handleEvent(PlanStateHolder holder, PlanStateController planState) {
        return false;
    }

    @Override
    public boolean onRemove(PlanStateController planState) {
        PhoenixController phoenixController = planState.planController.controller;
        String guid = phoenixController.syncFetchPreference("guid", "");
        planState.setLoading(true);
        if (planState.sharedRole == 1) {
            phoenixController.syncUpdateVelraNexDeviceAndUserDisplayName(planState.planKey);
            Logger.debug("PhoenixController", "--> asyncSendGroupCreateRequest");
            phoenixController.dataManager.createGroup(guid);
        } else {
            Logger.debug("PhoenixController", "--> asyncSendGroupFetchRequestWithPin");
            phoenixController.dataManager.fetchGroupWithPin(guid, planState.sharedKey);
        }
        return true;
    }

    @Override
    public void onAdd(PlanStateController planState) {
        holder.setState(planState.sharedRole == 1 ? new RemoteCreatedChannelHandler() : new PlanFoundChannelHandler());
    }

    @Override
    public void onClear() {
    }

    @Override
    public int getType() {
        return 0;
    }
}
