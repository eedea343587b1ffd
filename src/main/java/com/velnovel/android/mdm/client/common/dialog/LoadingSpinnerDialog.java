package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class LoadingSpinnerDialog extends AppDialog {
	
	@NonNull
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		// A transparent background with no dim behind leaves only the spinner visible over the
		// current screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	
		dialog.setContentView(R.layout.loading_spinner_dialog);
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}
}
