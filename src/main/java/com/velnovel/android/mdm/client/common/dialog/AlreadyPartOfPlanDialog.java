package com.velnovel.android.mdm.client.common.dialog;

import com.velnovel.android.mdm.R;

/**
 * Shown when joining a shared plan while already in one. The right button (negative) leaves the
 * current plan and starts the join.
 */
public class AlreadyPartOfPlanDialog extends OnboardingDialog {

  /** The PIN of the group to join once the current one is left. */
  public static AlreadyPartOfPlanDialog newInstance(String pin) {
    android.os.Bundle args = new android.os.Bundle();
    args.putString("ARG_PIN", pin);
    return (AlreadyPartOfPlanDialog) newInstance(DialogType.AlreadyPartOfAPlanDialog, args);
  }

  @Override
  public final void populateContent() {
    hideChecklist();
    setHeaderText(getResources().getString(R.string.SharePlan_AlreadyPartOfPlan_Title));
    setHeaderSubtext(null);
    setBodyText(getResources().getString(R.string.SharePlan_AlreadyPartOfPlan_Message));
    setLeftButtonText(getResources().getString(R.string.Cancel));
    setRightButtonText(getResources().getString(R.string.Continue));
  }
}
