package com.velnovel.android.mdm.gui.tablet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.gui.activity.ActivityAbstractDialogs;
import com.velnovel.android.mdm.gui.dialog.DataDialog;
import com.velnovel.android.mdm.gui.general.ResourceHelper;
import com.velnovel.android.mdm.util.DataFormatter;

/**
 * The Activity for viewing and changing General settings.
 */
public class TabletSettingsActivity extends ActivityAbstractDialogs {

  /**
   * Dialog.
   */
  private DataDialog dialog = null;

  /**
   * Retained state.
   */
  private ResourceHelper retainedState = null;

  /**
   * Saved state.
   */
  private ResourceHelper savedState = null;

  /**
   * True if or not the activity is retaining.
   */
  private boolean retaining = false;

  /**
   * ActionBar handle.
   */
  private ActionBar actionBar;
  
  /**
   * Called when the Activity is created. Performs typical
   * Activity functions - instantiation and initialization
   * of commonly used variables
   *
   * @param savedInstanceState If the activity is being re-initialized
   *                           after previously being shut down, this
   *                           bundle will contain the most recently
   *                           supplied data.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Let the super create the view first
    super.onCreate(savedInstanceState);
    
    // If rotation isn't allowed, force portrait orientation.
    if (!getResources().getBoolean(AppResources.BoolValues.allowRotation))
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    
    setTitleColor(Color.WHITE);

    actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    actionBar.setDisplayHomeAsUpEnabled(true);
    
    // Set the content view
    setContentView(AppResources.LayoutIds.tabletSettings);

    // Format the views and save state (if present)
    DataFormatter.format(findViewById(AppResources.ViewIds.settingsRoot));

    // This is the state handed over by the previous instance. It is attached before
    // onCreateDialog(75) runs, so the dialog can be rebuilt from it.
    this.savedState =
        (ResourceHelper) getLastCustomNonConfigurationInstance();

    if (savedState != null) {
      savedState.attach(this);
    }
  }

  /**
   * Called when the Activity has resumed.
   */
  @Override
  public void onResume() {
    super.onResume();
    retaining = false;
  }

  /**
   * Touch handler for menu items.
   *
   * @param item The item that was touched
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case android.R.id.home :
        Intent launchTabletIntent =
    		new Intent("com.velnovel.android.mdm.tablet.LAUNCH");
        // Returns to the tablet main activity with FLAG_ACTIVITY_CLEAR_TOP and carries this
        // activity's extras, so that activity's onNewIntent sees clear_thresh and the notification
        // extras.
        launchTabletIntent.putExtras(getIntent());
        launchTabletIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchTabletIntent);
        return true;

      default :
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Releases the dialog and state before the
   * Activity is destroyed.
   */
  @Override
  protected void onDestroy() {
    // While retaining, the dialog state passes to the next instance and is not released.
    if (dialog != null && !retaining) {
      dialog.release();
      savedState = null;
    }

    if (this.retainedState != null) {
      this.retainedState.release();
      this.retainedState = null;
    }

    super.onDestroy();
  }

  /**
   * Called when the user is about to leave the Activity.
   */
  @Override
  public void onUserLeaveHint() {
    // Leaving is not a configuration change, so the dialog is released even while retaining.
    if (dialog != null) {
      dialog.release();
      savedState = null;
    }

    if (this.retainedState != null) {
      this.retainedState.release();
      this.retainedState = null;
    }

    super.onUserLeaveHint();
  }

  /**
   * Returns the dialog state to retain across
   * configuration changes.
   *
   * @return Application-specific data that should
   *         be retained across configuration changes
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {

    if (dialog != null) {

      savedState = dialog.getRetainedState();

      if (savedState != null) {
        retaining = true;
        // Detached so the retained state does not keep this destroyed activity. retaining stops
        // onDestroy from releasing the dialog.
        savedState.detach();
        return this.savedState;
      }
    }

    return null;
  }

  /**
   * Creates dialogs with the associated id.
   *
   * @param id The identifier of the Dialog.
   * @return A dialog with the given identifier.
   */
  @Override
  protected Dialog onCreateDialog(int id) {

    Dialog d = null;

    switch (id) {

      case 75 :
        {
          // A non-null savedState restores the dialog contents from the previous instance.
          if (savedState == null) {
            dialog = new DataDialog(this, this);
          } else {
            dialog = new DataDialog(this, this, savedState);
          }
          d = dialog;
        }
        break;

      default :
        d = super.onCreateDialog(id);
        break;
    }

    return d;
  }
}
