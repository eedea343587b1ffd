/*
 * Hosts the phone settings screen and its plan overview fragment. The close animation is skipped
 * while the fragment has a refresh pending, and resuming clears that flag. onCreateDialog builds a
 * DataDialog for id 75 and keeps it, so that a user-initiated leave and onDestroy can release it
 * along with the helper. A leave also broadcasts a widget update request.
 */
package com.velnovel.android.mdm.gui.phone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.gui.activity.ActivityAbstractDialogs;
import com.velnovel.android.mdm.gui.dialog.DataDialog;
import com.velnovel.android.mdm.gui.fragment.PlanOverviewFragment;
import com.velnovel.android.mdm.gui.general.ResourceHelper;

/**
 * The phone version of the settings activity. Handles view creation and animations.
 */
public class PhoneSettingsActivity extends ActivityAbstractDialogs
{
    /**
     * This field is set to this activity in onCreate.
     */
    private SherlockFragmentActivity hostActivity;
    private PlanOverviewFragment planOverviewFragment;

    /**
     * Set only by onCreateDialog for id 75; it stays null until that dialog is first created.
     */
    private DataDialog dialog                = null;
    private ResourceHelper helper            = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        hostActivity = this;

        setContentView(AppResources.LayoutIds.phone_settings_activity);

        planOverviewFragment = (PlanOverviewFragment) getSupportFragmentManager().findFragmentById(AppResources.ViewIds.plan_overview_fragment);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        // While the fragment has a refresh pending, the close animation is skipped so the default
        // transition runs.
        if (!planOverviewFragment.pendingRefresh)
        {
            overridePendingTransition(AppResources.AnimIds.close_enter, AppResources.AnimIds.close_exit);
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is cleared on every resume, so the next pause animates again unless the
        // fragment sets it anew.
        planOverviewFragment.pendingRefresh = false;
    }

    @Override
    protected void onDestroy()
    {
        // helper is nulled after release so it is never released twice. dialog is not nulled, so
        // release can run both here and in onUserLeaveHint.
        if (dialog != null)
        {
            dialog.release();
        }
        if (helper != null)
        {
            helper.release();
            helper = null;
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}<br>
     * <b>Implementation notes: </b><br>
     * Releases the dialog and helper, then requests a widget update.
     */
    @Override
    public void onUserLeaveHint()
    {
        if (dialog != null)
        {
            dialog.release();
        }
        if (helper != null)
        {
            helper.release();
            helper = null;
        }
        // The broadcast follows the releases, so it is sent whether or not a dialog or helper
        // existed.
        sendBroadcast(new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE"));
        super.onUserLeaveHint();
    }

    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog;

        switch (dialogId)
        {
            // Keeps the new dialog in the field so onDestroy and onUserLeaveHint can release it.
            // Every other id is passed to the base handling.
            case 75:
                this.dialog = new DataDialog(this, this);
                dialog = this.dialog;
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }
}
