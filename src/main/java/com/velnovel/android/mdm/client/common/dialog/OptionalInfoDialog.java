/*
 * Fills a TwoButtonDialog with the optional-info explanation for plan setup and sets only button
 * 1. Unlike its siblings, onCreateDialog is not final, so a subclass can override it.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class OptionalInfoDialog extends TwoButtonDialog
{
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog rDialog = super.onCreateDialog(savedInstanceState);
		setHeading(getString(R.string.PlanConfigScreen_OptionalInfoDialog_Title));
		setDescription(getString(R.string.PlanConfigScreen_OptionalInfoDialog_Body_DataUsed));
		setButton1(getString(R.string.PlanConfigScreen_OptionalInfoDialog_Button));
		return rDialog;
	}
}
