package com.velnovel.android.mdm.client.common.dialog;

import com.velnovel.android.mdm.R;

/**
 * Warns before an app is removed from the zero-rated apps, which resets its counted usage.
 */
public class ResetZeroRatedAppsDialog extends OnboardingDialog {

  @Override
  public final void populateContent() {
    hideChecklist();
    setHeaderText(null);
    setHeaderSubtext(null);
    setBodyText(getResources().getString(R.string.ZeroRatedApps_Reset_Warning));
    setLeftButtonText(getResources().getString(R.string.Cancel));
    setRightButtonText(getResources().getString(R.string.OK));
  }
}
