package com.velnovel.android.mdm.client.common.dialog;

import com.velnovel.android.mdm.R;

/**
 * Tells the user that the plan's data limit must be a number of MB greater than zero.
 */
public class PlanValidationDialog extends OnboardingDialog
{
   @Override
   public final void populateContent()
   {
      hideChecklist();
      setHeaderText(null);
      setBodyText(getResources().getString(R.string.PlanConfigScreen_Validation_Limit));
      setCenterButton(getResources().getString(R.string.OK), true);
   }
}
