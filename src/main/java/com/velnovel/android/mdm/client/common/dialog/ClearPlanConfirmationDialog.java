/*
 * Fills an OnboardingDialog for confirming a plan clear: no checklist, only a header message with
 * the subtext and body set to null, and Cancel and OK buttons.
 */
package com.velnovel.android.mdm.client.common.dialog;

import com.velnovel.android.mdm.R;

public class ClearPlanConfirmationDialog extends OnboardingDialog {
	
	@Override
	public final void populateContent() {
		hideChecklist();
		setHeaderText(getResources().getString(R.string.PlanConfigScreen_Message_ClearPlanAlert));
		setHeaderSubtext(null);
		setBodyText(null);
		setLeftButtonText(getResources().getString(R.string.Cancel));
		setRightButtonText(getResources().getString(R.string.OK));
	}
}
