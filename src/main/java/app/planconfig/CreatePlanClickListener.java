/*
 * Handles a tap on the create button of a VelraNexCreateFragment. When roaming data is not allowed
 * and the controller reports the phone is roaming only, it shows a roaming warning dialog;
 * otherwise it calls the fragment's submitPlan directly.
 */
package app.planconfig;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.SharePlanRoamingSetupDialog;

public final class CreatePlanClickListener implements View.OnClickListener
{
    public final VelraNexCreateFragment owner;

    public CreatePlanClickListener(VelraNexCreateFragment owner)
    {
        super();
        this.owner = owner;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onClick(View v)
    {
        boolean showRoaming = false;

        // Show roaming warning if device is roaming
        if (!owner.planState.roamingDataAllowed && owner.planState.planController.controller.syncIsPhoneInRoamingOnly())
        {
            showRoaming = true;
        }

        // The warning needs a fragment manager to show in; if the owner has none, control falls to
        // the else branch and the plan is submitted with no warning.
        if (showRoaming && owner.getFragmentManager() != null)
        {
            DialogFragment dialog = (SharePlanRoamingSetupDialog) AppDialog.newInstance(DialogType.OnBoardingRoamingWarningDialog, null);
            FragmentManager fragmentManager = owner.getFragmentManager();
            dialog.show(
                    fragmentManager.beginTransaction(), "roaming");
        }
        else
        {
            owner.submitPlan();
        }
    }
}
