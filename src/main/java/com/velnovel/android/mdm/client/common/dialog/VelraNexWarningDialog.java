/*
 * Asks the user to confirm a change and lists warnings first, with Cancel and OK buttons. Two
 * boolean arguments choose which warnings go in the body.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class VelraNexWarningDialog extends OnboardingDialog {
	public static final int DEFAULT_VALUE = 0;
	
	@Override
	public final void populateContent() {
		hideChecklist();
		setHeaderText(null);
		setHeaderSubtext(null);
		setLeftButtonText(getResources().getString(R.string.Cancel));
		setRightButtonText(getResources().getString(R.string.OK));
		
	}
	
	@NonNull
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);

		// Bundle.getBoolean returns false for a missing key, so a warning is left out unless its
		// flag is set.
		boolean hasZeroRatedResetWarning = getArgs().getBoolean("ARG_HAS_ZERO_RATED_RESET_WARNING");
		boolean hasDailyAlarmsResetWarning = getArgs().getBoolean("ARG_HAS_DAILY_ALARMS_RESET_WARNING");

		// Each warning that is on is followed by a blank line, and the question always comes last.
		// With both flags set, the body is the zero-rated reset text, a blank line, the
		// daily-alarm text, a blank line, then the question.
		String bodyString = "";
		if(hasZeroRatedResetWarning) {
			bodyString += getResources().getString(R.string.ChangePlanZeroAppsReset);
			bodyString += "\n\n";
		}
		
		if(hasDailyAlarmsResetWarning) {
			bodyString += getResources().getString(R.string.Notification_SharePlanDailyAlarmDisabled);
			bodyString += "\n\n";
		}
		
		bodyString += getResources().getString(R.string.AreYouSureContinue);
		setBodyText(bodyString);
		
		return dialog;
	}
}
