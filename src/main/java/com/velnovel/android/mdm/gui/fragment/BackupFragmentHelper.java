/*
 * Binds the auto-backup switch on the backup screen to the stored backup setting. create() tries
 * to load an operator-specific subclass by reflection and falls back to this class. It then fills
 * the fields directly, labels and styles the switch, sets the switch to the stored value and
 * attaches a listener. Each switch change writes the new value on a background thread. A shared
 * sequence counter and lock make sure that after rapid toggles only the last change is written.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.gui.view.SwitcherView;

/**
 * Used as a holder for the switch logic through create(), not by calling a constructor with
 * arguments; fields are set from outside by the factory.
 */
public class BackupFragmentHelper extends SherlockFragment
{
    protected Activity          activity;
    protected ContentResolver   contentResolver;
    protected Resources         resources;
    protected LinearLayout      layout;
    private   View              view;
    private   SwitcherView      switcher;

    /**
     * Holds the stored value read in create().
     */
    protected boolean backupEnabled;

    /**
     * The lock serialises background writes, and the counter numbers switch changes so that a
     * thread can tell whether a newer change has superseded it.
     */
    private final Object        backupWriteLock = new Object();
    private final AtomicInteger backupWriteSeq = new AtomicInteger();

    public static BackupFragmentHelper create(final Activity activity, final Resources resources, final View view)
    {
        BackupFragmentHelper helper = null;
        // Prefer an operator-specific subclass when one is present
        try
        {
            String packageName = BackupFragmentHelper.class.getPackage().getName();
            // The subclass must be in this package, have a public no-argument constructor and
            // extend this class; any failure, such as a missing class or a failed cast, is
            // swallowed and the plain helper is used.
            helper = (BackupFragmentHelper) Class.forName(packageName + ".OperatorBackupFragmentHelper").newInstance();

        } catch (Exception e)
        {
        }

        if (helper == null)
        {
            helper = new BackupFragmentHelper();
        }

        // Fields are assigned here instead of in a constructor, so a reflectively created subclass
        // gets the same wiring.
        helper.activity = activity;
        helper.contentResolver = activity.getContentResolver();
        helper.resources = resources;

        // The passed view must contain these ids; a missing switcher would fail at the next call.
        helper.view = view.findViewById(AppResources.ViewIds.autoBackupPanel);
        helper.layout = (LinearLayout) view.findViewById(AppResources.ViewIds.autoBackupOptions);
        helper.switcher = (SwitcherView) view.findViewById(AppResources.ViewIds.autoBackupSwitcher);

        helper.switcher.setLabels(helper.resources.getString(AppResources.StringIds.autoBackupOff),
                helper.resources.getString(AppResources.StringIds.autoBackupOn));
        helper.switcher.setDrawables(
                AppResources.DrawableIds.switchLeft,
                AppResources.DrawableIds.switchLeftSelected,
                AppResources.DrawableIds.switchRight,
                AppResources.DrawableIds.switchRightSelected);

        helper.backupEnabled = SettingsStore.isBackupEnabled(helper.contentResolver);
        // RIGHT means enabled and LEFT means disabled, which matches the label order of off then
        // on.
        SwitcherView.SwitchPosition backupPosition = (helper.backupEnabled)
                ? SwitcherView.SwitchPosition.RIGHT : SwitcherView.SwitchPosition.LEFT;
        helper.switcher.setPosition(backupPosition);
        // The listener is an inner instance, so it shares this helper's counter, lock and content
        // resolver.
        helper.switcher.setPositionListener(helper.new SwitcherListener());

        return helper;
    }

    private final class SwitcherListener implements SwitcherView.PositionListener
    {
        @Override
        public void onPositionChanged(final SwitcherView.SwitchPosition position)
        {
            // Each change writes the setting on a new thread, off the UI thread. Only the most
            // recent change is written, so quick toggles leave the setting matching the switch.
            final int seq = backupWriteSeq.incrementAndGet();
            // Example: off then on in quick succession gives seq 1 and 2. The thread with seq 1
            // sees that the counter is now 2 and skips, so only true is written.
            if (position == SwitcherView.SwitchPosition.LEFT)
            {
                Thread disableBackup = new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Checking and writing inside the lock stops an older thread from passing
                        // its check and then writing after a newer value. A newer thread waits
                        // until the older write finishes and then writes its own value last.
                        synchronized (backupWriteLock)
                        {
                            if (seq == backupWriteSeq.get())
                            {
                                SettingsStore.setBackupEnabled(contentResolver, false);
                            }
                        }
                    }
                };
                disableBackup.start();
            }
            else
            {
                Thread enableBackup = new Thread()
                {
                    @Override
                    public void run()
                    {
                        synchronized (backupWriteLock)
                        {
                            if (seq == backupWriteSeq.get())
                            {
                                SettingsStore.setBackupEnabled(contentResolver, true);
                            }
                        }
                    }
                };
                enableBackup.start();
            }
        }
    }
}
