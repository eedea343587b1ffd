/*
 * Shows the backup screen, with a button that sends a broadcast asking for a backup and a button
 * that starts the restore flow through Analytics.showDialog. The auto-backup switch is handed to
 * BackupFragmentHelper, which reads and writes its setting. onStart records a timestamp, and both
 * click handlers compare against it to drop taps that land too soon after the fragment becomes
 * visible.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.VersionInfo;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;

public class BackupFragment extends SherlockFragment
{
    Activity               activity;
    private ContentResolver contentResolver;
    private Resources       resources;
    private LinearLayout    layout;
    private BackupFragmentHelper helper;
    private RelativeLayout  backupLayout;
    private RelativeLayout  restoreLayout;
    private Context         context;
    /**
     * Stays -1 until the first onStart; with -1 the time difference is huge, so clicks are
     * accepted.
     */
    long startTime = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        contentResolver = activity.getContentResolver();
        resources = activity.getResources();
        context = activity;

        getActivity();
        CustomFonts.init();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        layout = (LinearLayout) inflater.inflate(AppResources.LayoutIds.fragmentBackup, container, false);

        DataFormatter.format(layout);
        // The helper finds the switch views inside this layout, so it must be created after
        // inflation.
        helper = BackupFragmentHelper.create(activity, resources, layout);
        backupLayout = (RelativeLayout) layout.findViewById(AppResources.ViewIds.backupButton);
        restoreLayout = (RelativeLayout) layout.findViewById(AppResources.ViewIds.restoreButton);

        // These calls rely on CustomFonts.init having run in onCreate.
        CustomFonts.applyFont((TextView)layout.findViewById(AppResources.ViewIds.backupTitle));
        CustomFonts.applyFont((TextView)layout.findViewById(AppResources.ViewIds.backupSubtitle));
        CustomFonts.applyFont((TextView)layout.findViewById(AppResources.ViewIds.autoBackupTitle));
        CustomFonts.applyFont((TextView)layout.findViewById(AppResources.ViewIds.autoBackupSubtitle));

        backupLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignore clicks arriving within 200 ms after the fragment started
                long currentTime = System.currentTimeMillis();
                // A difference of zero or less also passes, which covers a wall clock that moved
                // backwards. For example, a start at 10000 and a click at 10150 gives 150, which
                // is dropped, while a click at 10250 gives 250, which is sent.
                if (currentTime - startTime <= 0 || currentTime - startTime >= 200)
                {
                    // The fragment does no backup work itself; it only broadcasts this action with
                    // the app version as an extra to whatever receivers are registered.
                    final Intent backupIntent = new Intent("com.velnovel.android.mdm.REQUEST_BACKUP");
                    backupIntent.putExtra("version", VersionInfo.version);
                    activity.sendBroadcast(backupIntent);
                }
            }
        });

        restoreLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long currentTime = System.currentTimeMillis();
                if (currentTime - startTime <= 0 || currentTime - startTime >= 200)
                {
                    // Restore does not use a broadcast; it posts to Analytics.showDialog under the
                    // same 200 ms guard.
                    Analytics.showDialog.post(60);
                }
            }
        });

        return layout;
    }

    @Override
    public void onStart()
    {
        // Set again on each start, so the click guard also applies after returning from another
        // screen.
        startTime = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
