/*
 * Shows a server error with a single OK center button and no header or subtext. newInstance stores
 * the row type, request type and response in the factory's arguments, and onCreateDialog shows the
 * "ARG_ROW_TYPE" string as the body.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;

public class VelraNexServerErrorDialog extends OnboardingDialog {
	public static VelraNexServerErrorDialog newInstance(String rowType, VelraNexRequestTypeEnum RequestType, VelraNexResponse response) {
		// The cast needs the DialogType.VelraNexServerErrorDialog mapping to return this class,
		// and the arguments it gives back must be non-null for the puts below.
		VelraNexServerErrorDialog fragment = (VelraNexServerErrorDialog) newInstance(DialogType.VelraNexServerErrorDialog);
		Bundle args = fragment.getArguments();
		args.putString("ARG_ROW_TYPE", rowType);
		args.putParcelable("ARG_REQUEST_TYPE", RequestType);
		args.putParcelable("ARG_RESPONSE", response);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void populateContent() {
		hideChecklist();
		setHeaderSubtext(null);
		setHeaderText(null);
		setCenterButton(getResources().getString(R.string.OK), true);
	}
	
	@NonNull
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		// The body is the row-type string passed to newInstance.
		String BodyText = getArgs().getString("ARG_ROW_TYPE");
		setBodyText(BodyText);

		return dialog;
	}
}
