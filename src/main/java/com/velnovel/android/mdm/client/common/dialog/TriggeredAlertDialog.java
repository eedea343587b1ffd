package com.velnovel.android.mdm.client.common.dialog;

import android.os.Bundle;
import android.os.Parcelable;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.utils.AlarmTextUtils;

import plans.Alert;

/**
 * Shows a triggered alarm. The alert travels in the arguments as "BundledTriggerAlert"; the left
 * button (positive) opens the alarms, the right button (negative) only acknowledges it.
 */
public class TriggeredAlertDialog extends OnboardingDialog {

  public static TriggeredAlertDialog newInstance(Alert alert) {
    Bundle args = new Bundle();
    args.putParcelable("BundledTriggerAlert", (Parcelable) alert);
    return (TriggeredAlertDialog) newInstance(DialogType.AlarmDialog, args);
  }

  @Override
  public final void populateContent() {
    hideChecklist();
    Alert alert = (Alert) getArgs().getParcelable("BundledTriggerAlert");
    setHeaderText(AlarmTextUtils.getAlarmTitle(requireContext(), alert));
    setHeaderSubtext(null);
    setBodyText(null);
    setLeftButtonText(getResources().getString(R.string.TriggeredAlert_Button_ViewAlarms));
    setRightButtonText(getResources().getString(R.string.OK));
  }
}
