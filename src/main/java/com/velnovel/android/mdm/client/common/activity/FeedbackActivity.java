/*
 * Screen that hosts the feedback form and fetches a debug package for it. onCreate shows a
 * progress bar and requests storage permission; onActivityReady adds the fragment, hides the
 * progress bar and fetches the package if the permission is held or the platform version is older
 * than M, and a granted permission result also triggers the fetch. The fetched path comes back
 * through onFetchedDebugPackage, which hands it to the fragment and keeps it so onDestroy can
 * delete the file. Back presses with pending feedback show a confirmation dialog, and the dialog
 * callbacks decide whether to stay, finish or open app settings.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogFactory;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.fragment.FeedbackFragment;
import com.velnovel.android.mdm.client.common.interfaces.DebugPackageListener;
import com.velnovel.android.mdm.client.common.interfaces.FeedbackResultListener;
import com.velnovel.android.mdm.common.sdk.entities.AppPermission;
import com.velnovel.android.mdm.common.sdk.entities.PlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.common.util.PeriodBoundary;
import com.velnovel.android.mdm.common.util.PermissionHelper;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Activity that manages the FeedbackFragment and related functions.
 *
 */

public class FeedbackActivity extends DrawerActivity implements DebugPackageListener, FeedbackResultListener
{
  private FeedbackFragment feedbackFragment;

  private ProgressBar progressBar;
  
  /**
   * Set once the package is fetched; onDestroy deletes the file at this path, so it is treated as
   * temporary.
   */
  private String debugPackagePath;

  /**
   * Stays false until a storage permission result arrives, so onResume does not show the rationale
   * dialog before the user has answered once.
   */
  private boolean storagePermissionAnswered;

  public FeedbackActivity()
  {
    super(R.string.Title_Feedback, true, false, R.layout.phone_layout_empty_no_scroll, false);
  }

  @Override
  protected final boolean isDrawerEnabled()
  {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    progressBar.setVisibility(View.VISIBLE);
    PermissionHelper.requestPermission(this, AppPermission.ExternalStorage);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Covers a return from the settings screen with the permission still missing and no system
    // prompt possible: the rationale dialog is shown again.
    if(storagePermissionAnswered && needsStoragePermission())
    {
      showDialog(AppDialog.newInstance(DialogType.StoragePermissionRationaleDialog));
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    // clean up temporary debug package
    if (debugPackagePath != null)
    {
      File debugPackageFile = new File(debugPackagePath);
      if (debugPackageFile.exists())
      {
        debugPackageFile.delete();
      }
    }
  }

  private void showZendeskConfirmation()
  {
    showDialog(AppDialog.newInstance(DialogType.ZendeskConfirmationDialog));
  }

  private void showMessage(String message)
  {
    showDialog(DialogFactory.newMessageDialog(message));
  }

  @Override
  protected final void onContentReady()
  {
    // Disable the drawer
    setDrawerEnabled(false);
    invalidateDrawer();
  }

  @Override
  protected final void onActivityReady()
  {
    // The fragment is created only the first time the activity becomes ready; later calls reuse
    // it.
    if (feedbackFragment == null)
    {
      feedbackFragment = new FeedbackFragment();
      getSupportFragmentManager().a()
          .b(R.id.content_frame, feedbackFragment)
          .d();
    }

    progressBar.setVisibility(View.GONE);

    // Before M the permission is granted at install, so the fetch runs without a runtime check.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionHelper.hasPermission(this, AppPermission.ExternalStorage))
    {
      fetchDebugPackage();
    }
  }

  @Override
  public void onFetchedDebugPackage(String path)
  {
    super.onFetchedDebugPackage(path);
    debugPackagePath = path;
    // feedbackFragment must already exist here, which holds when the fetch was started from
    // onActivityReady or after it.
    feedbackFragment.setDebugPackagePath(path);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // The request code is matched against the ordinal of the storage permission.
    if (requestCode == AppPermission.ExternalStorage.ordinal())
    {
      storagePermissionAnswered = true;
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
      {
        // Determine if the user has checked "Don't ask me again".
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
            AppPermission.ExternalStorage.getPermissionName()))
        {
          showDialog(AppDialog.newInstance(
              DialogType.StoragePermissionRationaleDialog));
        }
        else
        {
          PermissionHelper.requestPermission(this, AppPermission.ExternalStorage);
        }
      }
    }

    // Only a grant for the storage request starts the fetch; a denial leaves the package
    // unfetched.
    if (requestCode == AppPermission.ExternalStorage.ordinal() && grantResults.length > 0 &&
        grantResults[0] == PackageManager.PERMISSION_GRANTED)
    {
      fetchDebugPackage();
    }
  }

  @Override
  public void onBackPressed()
  {
    // Unsent feedback triggers the confirmation dialog instead of leaving at once.
    if (feedbackFragment != null && feedbackFragment.hasPendingFeedback())
    {
      showZendeskConfirmation();
    }
    else
    {
      super.onBackPressed();
    }
  }

  @Override
  public final void onFeedbackSubmitted()
  {
    Toast.makeText(this, R.string.Feedback_Submit_Success, Toast.LENGTH_LONG).show();
    finish();
  }

  @Override
  public final void onFeedbackSubmitFailed()
  {
    showMessage(getString(R.string.Feedback_Submit_Error));
  }

  @Override
  public final void onDialogDismissed(AppDialog dialog)
  {
    super.onDialogDismissed(dialog);

    // Dismissing the confirmation keeps the user on the form, the error dialog closes the screen,
    // and the rationale dialog sends the user to app settings to grant storage access.
    switch (dialog.getDialogType())
    {
      case ZendeskConfirmationDialog:
      {
        dialog.dismiss();
        break;
      }
      case ZendeskErrorDialog:
      {
        finish();
        break;
      }
      case StoragePermissionRationaleDialog:
      {
        PermissionHelper.openAppSettings(this);
        break;
      }
    }
  }

  @Override
  public final void onDialogCancelled(AppDialog dialog)
  {
    super.onDialogCancelled(dialog);

    // Cancelling the confirmation leaves the screen and drops the pending feedback; cancelling the
    // rationale dialog only closes it.
    switch (dialog.getDialogType())
    {
      case ZendeskConfirmationDialog:
      {
        finish();
        break;
      }
      case StoragePermissionRationaleDialog:
      {
        dismissDialog(DialogType.StoragePermissionRationaleDialog);
        break;
      }
    }
  }

  /**
   * Checks if the storage permission is missing and the system won't show a rationale for it.
   */
  private boolean needsStoragePermission()
  {
    return !PermissionHelper.hasPermission(FeedbackActivity.this,
        AppPermission.ExternalStorage) && !ActivityCompat
        .shouldShowRequestPermissionRationale(FeedbackActivity.this,
            AppPermission.ExternalStorage
                .getPermissionName());
  }

  /**
   * Fetches the debug package.
   */
  private void fetchDebugPackage()
  {
    // Uses the first mobile plan, so the list must hold at least one.
    List<PlanConfig> plans = syncFetchPlanByType(PlanModeTypeEnum.Mobile);
    PlanConfig plan = plans.get(0);

    long currentTimeMillis = System.currentTimeMillis();
    // The range runs from the start of the plan's current period up to now; both bounds are passed
    // to the async fetch in milliseconds.
    Date fromDate = plan.clampToPeriodBoundary(new Date(currentTimeMillis),
        PeriodBoundary.StartBoundary);

    asyncFetchDebugPackage(fromDate.getTime(), currentTimeMillis);
  }
}
