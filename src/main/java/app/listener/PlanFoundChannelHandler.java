package app.listener;

import app.hibernation.Logger;
import app.phoenix.PhoenixController;
import app.phoenix.PlanStateController;
import app.phoenix.PlanStateHolder;

/**
 * A member has found the shared plan by its PIN (type 1). Advancing joins it under the entered
 * device name; back returns to PIN entry.
 */
public final class PlanFoundChannelHandler implements ChannelHandler {

    public PlanStateHolder holder;

    @Override
    public void onSet(PlanStateHolder holder) {
        if (this.holder == null) {
            this.holder = holder;
        }
    }

    /**
     * Joining needs a device name.
     */
    @Override
    public boolean contains(PlanStateController planState) {
        return planState.planKey != null && !planState.planKey.isEmpty();
    }

    @Override
    public boolean handleEvent(PlanStateHolder holder, PlanStateController planState) {
        holder.setState(new SetupChannelHandler());
        return true;
    }

    @Override
    public boolean onRemove(PlanStateController planState) {
        PhoenixController phoenixController = planState.planController.controller;
        planState.setLoading(true);
        phoenixController.syncUpdateVelraNexDeviceAndUserDisplayName(planState.planKey);
        Logger.debug("PhoenixController", "--> asyncSendCombinedJoinAndRegisterRequest");
        phoenixController.dataManager.sendJoinAndRegisterRequest();
        return true;
    }

    @Override
    public void onAdd(PlanStateController planState) {
        holder.setState(new RemoteCreatedChannelHandler());
    }

    @Override
    public void onClear() {
    }

    @Override
    public int getType() {
        return 1;
    }
}
