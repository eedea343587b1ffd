/*
 * Click handler that moves the shared-plan flow forward. When roaming data is not allowed and the
 * controller reports the phone is only roaming, it shows the onboarding roaming warning dialog. In
 * every other case it advances planState's shared state directly, so the warning stands between
 * the user and the next step only in that one case.
 */
package app.planconfig;

import android.view.View;

import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;

public final class RoamingWarningClickListener implements View.OnClickListener {
    public final SharedJoinPlanFragment owner;

    @Override
    public final void onClick(View view) {
        BaseSetPlanFragment fragment = this.owner;
        boolean showWarning;
        if (!fragment.planState.roamingDataAllowed && fragment.planState.planController.controller.syncIsPhoneInRoamingOnly()) {
            showWarning = true;
        } else {
            showWarning = false;
        }

        if (showWarning) {
            fragment.host.showDialog(AppDialog.newInstance(DialogType.OnBoardingRoamingWarningDialog, null));
        } else {
            fragment.planState.advanceSharedState();
        }

    }

    public RoamingWarningClickListener(SharedJoinPlanFragment fragment) {
        super();
        this.owner = fragment;

    }
}
