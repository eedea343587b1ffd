/*
 * Hosts the about screen. onCreate inflates the layout and looks up the about fragment that it
 * declares. Leaving through onPause plays the close animation pair, and a user-initiated leave
 * broadcasts a widget update request before the base handling runs. The other lifecycle overrides
 * only delegate to the superclass.
 */
package com.velnovel.android.mdm.gui.phone.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.gui.activity.ActivityAbstractDialogs;
import com.velnovel.android.mdm.gui.fragment.AbstractAboutFragment;

/**
 * The about activity.
 */
public class AboutActivity extends ActivityAbstractDialogs
{
    AbstractAboutFragment  aboutFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.about_activity);
        // The lookup must follow setContentView, because the fragment only exists once the layout
        // is inflated; before that the cast result would be null.
        aboutFragment = (AbstractAboutFragment) getSupportFragmentManager().findFragmentById(AppResources.ViewIds.about_fragment);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        // Set before super.onPause so that the close animation pair replaces the default animation
        // of the transition now in progress.
        overridePendingTransition(AppResources.AnimIds.close_enter, AppResources.AnimIds.close_exit);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * {@inheritDoc}<br>
     * <b>Implementation notes: </b><br>
     * Requests a widget update before the user leaves.
     */
    @Override
    public void onUserLeaveHint()
    {
        // The broadcast goes out before the base handling, so the update request is sent on every
        // user-initiated leave.
        sendBroadcast(new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE"));
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
