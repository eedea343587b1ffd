package app.listener;

import app.data.UsageStore;
import app.hibernation.Logger;
import app.phoenix.PhoenixController;
import app.phoenix.PlanStateController;
import app.phoenix.PlanStateHolder;
import app.plan.VelraNexController;

import com.velnovel.android.mdm.client.common.activity.SetPlanActivity;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

/**
 * The shared plan is on the server (type 2): the group was created or joined. Saving marks the
 * plan configured and reports the device's stats; the configured state follows either way.
 * (The shared-plan part of telemetry/SessionFileAdapter, which merges library code and is not built.)
 */
public final class RemoteCreatedChannelHandler implements ChannelHandler {

    public PlanStateHolder holder;

    @Override
    public void onSet(PlanStateHolder holder) {
        // Only the first holder is kept.
        if (this.holder == null) {
            this.holder = holder;
        }
    }

    @Override
    public void onClear() {
        holder.setState(new UsageStore());
    }

    @Override
    public boolean contains(PlanStateController planState) {
        return true;
    }

    @Override
    public boolean handleEvent(PlanStateHolder holder, PlanStateController planState) {
        return false;
    }

    @Override
    public void onAdd(PlanStateController planState) {
        holder.setState(new UsageStore());
    }

    @Override
    public boolean onRemove(PlanStateController planState) {
        // Owners and members mark the plan configured and save it before the stats report.
        int role = planState.sharedRole;
        if (role == 1 || role == 2) {
            planState.planConfig.setIsConfigured(true);
            planState.savePlan();
        }

        PlanStateController.PlanStateView view = planState.view;
        // With no view or no network nothing is reported.
        if (view != null && ((SetPlanActivity) view).isNetworkAvailable()) {
            planState.setLoading(true);
            PhoenixController phoenixController = planState.planController.controller;
            Logger.debug("PhoenixController", "--> asyncSendStatsReportRequest");
            VelraNexController dataManager = phoenixController.dataManager;
            if (dataManager.responseHandler != null) {
                VelraNexController.getService().reportStats(new VelraNexServerResponse(null,
                        VelraNexRequestTypeEnum.SendStatsReportRequest, dataManager.responseHandler));
            }
        }
        return false;
    }

    @Override
    public int getType() {
        return 2;
    }
}
