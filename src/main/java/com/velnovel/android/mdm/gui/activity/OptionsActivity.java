/*
 * Shows an options screen with four on/off switchers plus backup and restore tap areas, and turns
 * each switch change into a setting write, a preference commit, a broadcast or a dialog request.
 * onCreate finds the views, attaches listeners and puts three switchers on LEFT, then starts
 * StateLoader. StateLoader reads the stored values off the UI thread and, back on the UI thread,
 * moves every switcher to its stored side with its listener detached, so restoring a value does
 * not write it again. Roaming-fudge writes go through one shared single-thread executor that
 * onDestroy shuts down, and a shared observable can push the persistent-notification switcher to
 * RIGHT.
 */
package com.velnovel.android.mdm.gui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.config.VersionInfo;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.gui.view.SwitcherView.PositionListener;
import com.velnovel.android.mdm.gui.view.SwitcherView.SwitchPosition;
import com.velnovel.android.mdm.util.DataFormatter;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A dialog which allows the user to view/change general options for the app
 * (things like: persistent notification, data reporter, system roaming fudge)
 */
public class OptionsActivity extends ActivityAbstractDialogs
{
    /**
     * Start time of the latest onStart, used by both tap areas to ignore early taps; the initial
     * -1 makes dt about the current epoch millis, far above 200, so taps pass before any onStart.
     */
    long lastStartTime = -1;

    /**
     * Editor taken once in onCreate and reused by PreferenceSwitchListener for every commit.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;

    private StateLoader stateLoader = null;

    private Button doneButton;
    private SwitcherView persistNotifSwitcher;
    private SwitcherView reporterSwitcher;
    private SwitcherView roamingFudgeSwitcher;
    private SwitcherView connectivityDialogSwitcher;
    private RelativeLayout backupTapArea;
    private RelativeLayout restoreTapArea;
    private ContentResolver contentResolver;
    private Context appContext;
    private Resources resources;
    private LinearLayout roamingFudgeWrapper;
    /**
     * The same instance is added to Analytics.statusObservable in onCreate and removed in
     * onDestroy, which lets deleteObserver find it and stops updates after the activity is gone.
     */
    private final SwitcherUpdateObserver switcherObserver = new SwitcherUpdateObserver();
    /**
     * Runs roaming-fudge writes one at a time in the order they were submitted; after shutdown in
     * onDestroy the executor rejects new tasks.
     */
    private final ExecutorService roamingFudgeWriter = Executors.newSingleThreadExecutor();

    /**
     * Android framework lifecycles follow...
     */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        contentResolver = getContentResolver();
        resources = getResources();
        appContext = getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE; these prefs hold the connectivity-dialog flag.
        prefs = getSharedPreferences(NotificationAlerts.PREFS_NAME, 0);
        prefsEditor = prefs.edit();
        setContentView(R.layout.menu_options);
        // Applied to the whole options view before any child view is looked up.
        DataFormatter.format(findViewById(R.id.options_view));
        Analytics.statusObservable.addObserver(switcherObserver);

        doneButton = (Button) findViewById(R.id.btn_done);
        persistNotifSwitcher = (SwitcherView) findViewById(R.id.persist_notif_switcher);
        reporterSwitcher = (SwitcherView) findViewById(R.id.reporter_switcher);
        connectivityDialogSwitcher = (SwitcherView) findViewById(R.id.connectivity_dialog_switcher);
        roamingFudgeSwitcher = (SwitcherView) findViewById(R.id.roaming_fudge_switcher);
        roamingFudgeWrapper = (LinearLayout) findViewById(R.id.roaming_fudge_wrapper);
        backupTapArea = (RelativeLayout) findViewById(R.id.backup_tap_area);
        restoreTapArea = (RelativeLayout) findViewById(R.id.restore_tap_area);

        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                finish();
            }
        });

        persistNotifSwitcher.setLabels(resources.getString(R.string.off), resources.getString(R.string.on));
        persistNotifSwitcher.setImages(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        // The default side is set before the listener is attached, so this placement runs with no
        // listener yet; StateLoader later moves it to the stored side.
        persistNotifSwitcher.setPosition(SwitchPosition.LEFT);
        persistNotifSwitcher.setPositionListener(new PersistNotifSwitchListener());

        reporterSwitcher.setLabels(resources.getString(R.string.off), resources.getString(R.string.on));
        reporterSwitcher.setImages(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        reporterSwitcher.setPosition(SwitcherView.SwitchPosition.LEFT);
        reporterSwitcher.setPositionListener(new ReporterSwitchListener());

        connectivityDialogSwitcher.setLabels(resources.getString(R.string.off), resources.getString(R.string.on));
        connectivityDialogSwitcher.setImages(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        connectivityDialogSwitcher.setPosition(SwitcherView.SwitchPosition.LEFT);
        // The connectivity switcher writes a SharedPreferences flag, not a SettingsStore value,
        // and gets a fresh listener of the same type again in StateLoader.
        connectivityDialogSwitcher.setPositionListener(new PreferenceSwitchListener());

        backupTapArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // ignore taps within 200 ms of the activity starting
                long dt = System.currentTimeMillis() - lastStartTime;
                // dt <= 0 also lets a tap through when the clock has moved backwards; e.g. onStart
                // at 1000 and a tap at 1150 gives dt 150, which is ignored, while a tap at 1250
                // gives 250 and sends the broadcast.
                if (dt <= 0 || dt >= 200)
                {
                    // The request carries VersionInfo.version under the extra key "version".
                    Intent backupRequest = new Intent("com.velnovel.android.mdm.REQUEST_BACKUP");
                    backupRequest.putExtra("version", VersionInfo.version);
                    sendBroadcast(backupRequest);
                }
            }
        });

        restoreTapArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // ignore taps within 200 ms of the activity starting
                long dt = System.currentTimeMillis() - lastStartTime;
                if (dt <= 0 || dt >= 200)
                {
                    // Same 200 ms guard as backup; restore does not broadcast and only posts 60 to
                    // Analytics.showDialog.
                    Analytics.showDialog.post(60);
                }
            }
        });

        // Started last, so all switcher fields are assigned before its UI runnable reads them.
        stateLoader = new StateLoader();
        stateLoader.start();
    }

    @Override
    protected void onStart()
    {
        // Set on every onStart, including a return from the background, so the 200 ms tap window
        // restarts each time the screen becomes visible.
        lastStartTime = System.currentTimeMillis();
        super.onStart();
    }

    /**
     * While false, onPause applies the slide-right animation; onResume sets it back to false each
     * time the screen resumes.
     */
    private boolean skipTransition = false;

    @Override
    protected void onPause()
    {
        if (!skipTransition)
        {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        skipTransition = false;
    }

    @Override
    protected void onDestroy()
    {
        Analytics.statusObservable.deleteObserver(switcherObserver);
        // shutdown lets writes already queued finish but takes no new ones.
        roamingFudgeWriter.shutdown();
        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint()
    {
        // Sent when the user leaves the screen, e.g. by pressing Home, before the framework's own
        // handling.
        Intent updateWidget = new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE");
        sendBroadcast(updateWidget);

        super.onUserLeaveHint();
    }

    /**
     * Listener objects follow..
     */

    private final class PersistNotifSwitchListener implements PositionListener
    {

        @Override public final void onPositionChanged(SwitchPosition currentSide)
        {
            // Turning off does not write false here; it posts 73 to Analytics.showDialog instead,
            // while turning on writes true on a new thread started for that change.
            if (currentSide == SwitchPosition.LEFT)
            {
                Analytics.showDialog.post(73);
            }
            else
            {
                new Thread()
                {
                    @Override
                    public final void run()
                    {
                        SettingsStore.setPersistNotifEnabled(getContentResolver(), true);
                    }
                }.start();
            }
        }
    }

    private final class PreferenceSwitchListener implements PositionListener
    {

        @Override public final void onPositionChanged(SwitchPosition currentSide)
        {
            // RIGHT maps to true and LEFT to false; commit writes synchronously on the UI thread.
            boolean enabled = currentSide == SwitchPosition.RIGHT;
            prefsEditor.putBoolean(NotificationAlerts.PREFERENCE_ENABLED_KEY, enabled);
            prefsEditor.commit();
        }
    }

    private final class ReporterSwitchListener implements PositionListener
    {
        @Override public final void onPositionChanged(SwitchPosition currentSide)
        {
            // The reporter setting is changed by broadcasting an enable or disable action rather
            // than by writing SettingsStore from this screen.
            if (currentSide == SwitcherView.SwitchPosition.RIGHT)
            {
                Intent intent = new Intent("com.velnovel.android.mdm.ENABLE_REPORTER");
                sendBroadcast(intent);
            }
            else
            {
                Intent intent = new Intent("com.velnovel.android.mdm.DISABLE_REPORTER");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * The only listener not attached in onCreate: StateLoader attaches it once the stored roaming
     * value has been applied, so changes made before loading finishes write nothing.
     */
    private final class RoamingFudgeSwitchListener implements PositionListener
    {

        /**
         * Each change is queued on a single writer thread, so writes are stored in the order the
         * changes were made.
         */
        @Override public final void onPositionChanged(SwitchPosition currentSide)
        {
            if (currentSide == SwitcherView.SwitchPosition.LEFT)
            {
                roamingFudgeWriter.execute(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        SettingsStore.setRoamingFudgeEnabled(getContentResolver(), false);
                    }
                });
            }
            else
            {
                roamingFudgeWriter.execute(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        SettingsStore.setRoamingFudgeEnabled(getContentResolver(), true);
                    }
                });
            }
        }
    }

    /**
     * Thread objects follow...
     */

    private final class StateLoader extends Thread
    {

        @Override
        public final void run()
        {
            // ContentResolver and SharedPreferences reads happen on this background thread; the
            // connectivity flag counts as enabled when the key has never been written.
            final boolean persistNotifEnabled = SettingsStore.isPersistNotifEnabled(getContentResolver());
            final boolean reporterEnabled = SettingsStore.isReporterEnabled(getContentResolver());
            final boolean connectivityDialogEnabled = prefs.getBoolean(NotificationAlerts.PREFERENCE_ENABLED_KEY, true);
            final boolean roamingFudgeEnabled = SettingsStore.isRoamingFudgeEnabled(getContentResolver());
            // Each stored boolean maps true to RIGHT and false to LEFT, the same mapping the
            // listeners use when writing back.
            final SwitchPosition persistNotifSide = persistNotifEnabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
            final SwitchPosition reporterSide = reporterEnabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
            final SwitchPosition connectivityDialogSide = connectivityDialogEnabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
            final SwitchPosition roamingFudgeSide = roamingFudgeEnabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;

            runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Skips the update when the activity is already closing, so no view work is
                    // done on a screen that is going away.
                    if (!isFinishing())
                    {
                        // Detaching before setPosition and reattaching after means the restored
                        // side cannot trigger the listener; without it, a stored false would post
                        // dialog 73 and a stored true would write the value again.
                        persistNotifSwitcher.setPositionListener(null);
                        persistNotifSwitcher.setPosition(persistNotifSide);
                        persistNotifSwitcher.setPositionListener(new PersistNotifSwitchListener());

                        reporterSwitcher.setPositionListener(null);
                        reporterSwitcher.setPosition(reporterSide);
                        reporterSwitcher.setPositionListener(new ReporterSwitchListener());

                        connectivityDialogSwitcher.setPositionListener(null);
                        connectivityDialogSwitcher.setPosition(connectivityDialogSide);
                        connectivityDialogSwitcher.setPositionListener(new PreferenceSwitchListener());

                        roamingFudgeSwitcher.setPositionListener(null);
                        roamingFudgeSwitcher.setPosition(roamingFudgeSide);
                        // From here on, roaming changes are queued on roamingFudgeWriter.
                        roamingFudgeSwitcher.setPositionListener(new RoamingFudgeSwitchListener());
                    }
                }
            });
        }
    }

    /**
     * Observer objects follow...
     */

    private final class SwitcherUpdateObserver implements Observer
    {
        /**
         * May be called from whatever thread notifies the observable, so the view change is posted
         * to the UI thread; the data argument is ignored and the switcher is always set to RIGHT,
         * with its listener still attached.
         */
        @Override
        public final void update(Observable observable, Object data)
        {
            runOnUiThread(new Runnable()
            {
                public final void run()
                {
                    persistNotifSwitcher.setPosition(SwitcherView.SwitchPosition.RIGHT);
                }
            });
        }
    }
}
