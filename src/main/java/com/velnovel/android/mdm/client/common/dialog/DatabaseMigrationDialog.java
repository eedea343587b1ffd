/*
 * Builds a progress dialog for database migration that starts at 0%. onCreateDialog takes the base
 * dialog, removes its title, inflates the layout, requests full-screen, sizes the window to full
 * width and content height, and stores the progress bar and percentage view in public fields so
 * other code can move them.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.CustomTextView;

public class DatabaseMigrationDialog extends AppDialog {
	/**
	 * Found in onCreateDialog, so this and the percentage view stay null until that method has
	 * run.
	 */
	public ProgressBar progressBar;
	public CustomTextView progressPercentageView;
	
	public DatabaseMigrationDialog() {
	}
	
	@NonNull
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.database_migration_dialog);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		
		// Touches outside the window do not close it, so the dialog stays up while the migration
		// runs.
		dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        progressPercentageView = (CustomTextView)dialog.findViewById(R.id.progress_percentage);
        
        progressBar.setProgress(0);
        // "%d%%" turns 0 into "0%", the label that matches the bar's starting value.
        progressPercentageView.setText(String.format("%d%%", 0));
		return dialog;
	}
}
