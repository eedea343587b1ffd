package com.velnovel.android.mdm.client.common.dialog;

import com.velnovel.android.mdm.R;

/**
 * Asks before leaving a shared plan. As in ClearPlanConfirmationDialog, OK is the right button and
 * reports negative, which confirms leaving.
 */
public class AbandonSharePlanDialog extends OnboardingDialog {

  @Override
  public final void populateContent() {
    hideChecklist();
    setHeaderText(getResources().getString(R.string.SharePlan_LeaveGroup_Confirm_Title));
    setHeaderSubtext(null);
    setBodyText(getResources().getString(R.string.SharePlan_LeaveGroup_Confirm_Message));
    setLeftButtonText(getResources().getString(R.string.Cancel));
    setRightButtonText(getResources().getString(R.string.OK));
  }
}
