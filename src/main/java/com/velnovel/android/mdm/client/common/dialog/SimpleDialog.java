/*
 * Shows a message with a single OK center button and no checklist or header text. newInstance puts
 * the body under "ARG_BODY". onCreateDialog uses "ARG_BODY" as the body and "ARG_ROW_TYPE" as the
 * header subtext.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class SimpleDialog extends OnboardingDialog {
	public static final int DEFAULT_VALUE = 0;

	/** A message with an OK button. */
	public static SimpleDialog newInstance(String bodyText) {
		Bundle args = new Bundle();
		args.putString("ARG_BODY", bodyText);
		return (SimpleDialog) newInstance(DialogType.Simple, args);
	}
	@Override
	public final void populateContent() {
		hideChecklist();
		setHeaderText(null);
		setCenterButton(getResources().getString(R.string.OK), true);
	}
	
	@NonNull
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		// newInstance does not set "ARG_ROW_TYPE", so for dialogs made there Bundle.getString
		// returns null here.
		String headerText = getArgs().getString("ARG_ROW_TYPE");
		String bodyText = getArgs().getString("ARG_BODY");
		setHeaderSubtext(headerText);
		setBodyText(bodyText);
		return dialog;
	}
}
