/*
 * Restores a backup chosen in RestoreFragment: onRestoreSelected sets importInProgress, shows
 * progress and starts an asynchronous import, and onImportResult hides progress, shows
 * RestoreResultDialog with the result and path, clears the flag and notifies listeners. The flag
 * is written to saved state under "ImportInProgress" and read back in both onCreate and
 * onRestoreInstanceState, so it survives recreation. While it is set, back presses are ignored.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.UsageSource;
import com.velnovel.android.mdm.client.common.dialog.RestoreResultDialog;
import com.velnovel.android.mdm.client.common.events.ClientEvents;
import com.velnovel.android.mdm.client.common.fragment.RestoreFragment;
import com.velnovel.android.mdm.client.common.interfaces.RestoreListener;
import com.velnovel.android.mdm.service.entities.ImportExportResponse;

import java.io.File;

public class RestoreActivity extends DrawerActivity implements RestoreListener
{
	/**
	 * Replaced with a new instance on every onCreate.
	 */
	private RestoreFragment restoreFragment;
	private boolean importInProgress;

	public RestoreActivity()
	{
		super(R.string.Title_Restore, R.drawable.settings, true, false, R.layout.phone_layout_standard, false);

		isChildScreen = true;
    }

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		restoreImportState(savedInstanceState);
		restoreFragment = new RestoreFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, restoreFragment).commit();
	}

	@Override
	public void onSaveInstanceState(final Bundle instanceState)
	{
		super.onSaveInstanceState(instanceState);
		instanceState.putBoolean("ImportInProgress", importInProgress);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		restoreImportState(savedInstanceState);
	}

	@Override
	protected final boolean isDrawerAllowed()
	{
		return false;
	}

	@Override
	protected final void finishIfImportDone()
	{
		// Finishes only when the service is connected and an import was running; the progress
		// indicator is hidden either way.
		if (isServiceConnected() && importInProgress)
		{
			importInProgress = false;
			finish();
		}

		showProgress(false);
	}

	@Override
	protected final UsageSource createUsageSource()
	{
		return null;
	}

	@Override
	public final void onImportResult(final ImportExportResponse importExportResponse)
	{
		super.onImportResult(importExportResponse);

		showImportProgress(false);

		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transaction = manager.beginTransaction();
		RestoreResultDialog.newInstance(
				importExportResponse.getResult(),
				importExportResponse.getPath(),
				this)
				.show(transaction, "dialog");
		importInProgress = false;

		ClientEvents.extraEvent.notifyChanged();
	}

	@Override
	public final void onRestoreSelected(final File backup)
	{
		// Set before the import starts so back presses are blocked from the first moment.
		importInProgress = true;
		showImportProgress(true);
		asyncImportBackup(backup);
	}

	@Override
	public void onBackPressed()
	{
		if (!importInProgress)
		{
			super.onBackPressed();
		}
	}

	private void restoreImportState(Bundle savedInstanceState)
	{
		// With no saved state, the field keeps its current value.
		if (savedInstanceState != null)
		{
			importInProgress = savedInstanceState.getBoolean("ImportInProgress", false);
		}
	}
}
