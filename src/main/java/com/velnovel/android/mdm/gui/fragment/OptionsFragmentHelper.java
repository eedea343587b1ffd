/*
 * Backs the five toggles of the options page: create reads each setting's current value, shows it
 * on a SwitcherView and attaches a listener that sends changes back out. The service and data
 * settings are read and written through SettingsStore and the content resolver. The reporter is
 * read there but changed by broadcast. The status icon is read from a content URI and changed by
 * broadcast, and the preference toggle lives in the app's SharedPreferences. The data, status icon
 * and service-on changes run on new background threads. A StatusObserver, registered by
 * OptionsFragment while resumed, moves the service switcher to RIGHT whenever
 * Analytics.statusObservable notifies it.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.view.View;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.gui.view.SwitcherView.PositionListener;
import com.velnovel.android.mdm.gui.view.SwitcherView.SwitchPosition;

import java.util.Observable;
import java.util.Observer;

/**
 * 
 *
 * OptionsFragmentHelper
 * Helper class for OptionsFragment
 *
 */
public class OptionsFragmentHelper
{
    protected OptionsFragment fragment;

    protected Activity activity;
    protected ContentResolver contentResolver;
    protected Resources resources;
    /**
     * Both are opened once in create; the single editor is reused by every change of the
     * preference toggle.
     */
    protected SharedPreferences prefs;
    protected Editor prefsEditor;

    /**
     * Each switcher is paired with the value read for it in create; the booleans hold only that
     * initial state and are not updated when the user toggles.
     */
    protected SwitcherView firstSwitcher; protected boolean firstEnabled;
    protected SwitcherView secondSwitcher; protected boolean statusIconEnabled;
    protected SwitcherView thirdSwitcher; protected boolean reporterEnabled;
    protected SwitcherView fourthSwitcher; protected boolean preferenceEnabled;
    /**
     * fifthSwitcher is the view with id dataSwitcher and is driven by DataToggleListener.
     */
    protected SwitcherView fifthSwitcher; protected boolean fifthEnabled;



    // Observer registered by OptionsFragment
    protected final StatusObserver observer = new StatusObserver();

    /**
     * create
     * Creation method
     * 
     * @param activity        Hosting activity
     * @param resources       Current application resources
     * @param fragment        Hosting fragment
     * @param rootView        Root view of fragment
     * @return A useful (created) instance of fragment helper
     */
    public static OptionsFragmentHelper create(Activity activity, Resources resources, OptionsFragment fragment, View rootView) {
        OptionsFragmentHelper helper = null;

        try {
            // Looks up OperatorOptionsFragmentHelper in this package and creates it with its
            // no-argument constructor; any exception leaves helper null, so the base class is
            // used. Whichever instance is made receives all the wiring below, because every field
            // is set on it here.
            Class<?> helperClass = Class.forName(OptionsFragmentHelper.class.getPackage().getName() + ".OperatorOptionsFragmentHelper");
            helper = (OptionsFragmentHelper) helperClass.newInstance();
        } catch (Exception e) {
        }
        if (helper == null) {
            helper = new OptionsFragmentHelper();
        }
        
        // Set attributes
        helper.activity = activity;
        helper.contentResolver = activity.getContentResolver();
        helper.resources = resources;
        helper.fragment = fragment;
        // Mode 0 is Context.MODE_PRIVATE, so the file under NotificationAlerts.PREFS_NAME belongs
        // to this app alone.
        helper.prefs = helper.activity.getSharedPreferences(NotificationAlerts.PREFS_NAME, 0);
        helper.prefsEditor = helper.prefs.edit();

        // Set toggles and states
        helper.firstSwitcher = (SwitcherView) rootView.findViewById(AppResources.ViewIds.serviceSwitcher);
        helper.secondSwitcher = (SwitcherView) rootView.findViewById(AppResources.ViewIds.statusIconSwitcher);
        helper.thirdSwitcher = (SwitcherView) rootView.findViewById(AppResources.ViewIds.reporterSwitcher);
        helper.fourthSwitcher = (SwitcherView) rootView.findViewById(AppResources.ViewIds.preferenceSwitcher);
        helper.fifthSwitcher = (SwitcherView) rootView.findViewById(AppResources.ViewIds.dataSwitcher);
        helper.firstSwitcher.setLabels(helper.resources.getString(AppResources.StringIds.switcherLeftLabel), helper.resources.getString(AppResources.StringIds.switcherRightLabel));
        helper.firstSwitcher.setImages(AppResources.DrawableIds.switcherFirstIcon, AppResources.DrawableIds.switcherSecondIcon, AppResources.DrawableIds.switcherThirdIcon, AppResources.DrawableIds.switcherFourthIcon);
        helper.secondSwitcher.setLabels(helper.resources.getString(AppResources.StringIds.switcherLeftLabel), helper.resources.getString(AppResources.StringIds.switcherRightLabel));
        helper.secondSwitcher.setImages(AppResources.DrawableIds.switcherFirstIcon, AppResources.DrawableIds.switcherSecondIcon, AppResources.DrawableIds.switcherThirdIcon, AppResources.DrawableIds.switcherFourthIcon);
        helper.thirdSwitcher.setLabels(helper.resources.getString(AppResources.StringIds.switcherLeftLabel), helper.resources.getString(AppResources.StringIds.switcherRightLabel));
        helper.thirdSwitcher.setImages(AppResources.DrawableIds.switcherFirstIcon, AppResources.DrawableIds.switcherSecondIcon, AppResources.DrawableIds.switcherThirdIcon, AppResources.DrawableIds.switcherFourthIcon);
        helper.fourthSwitcher.setLabels(helper.resources.getString(AppResources.StringIds.switcherLeftLabel), helper.resources.getString(AppResources.StringIds.switcherRightLabel));
        helper.fourthSwitcher.setImages(AppResources.DrawableIds.switcherFirstIcon, AppResources.DrawableIds.switcherSecondIcon, AppResources.DrawableIds.switcherThirdIcon, AppResources.DrawableIds.switcherFourthIcon);
        helper.fifthSwitcher.setLabels(helper.resources.getString(AppResources.StringIds.switcherLeftLabel), helper.resources.getString(AppResources.StringIds.switcherRightLabel));
        helper.fifthSwitcher.setImages(AppResources.DrawableIds.switcherFirstIcon, AppResources.DrawableIds.switcherSecondIcon, AppResources.DrawableIds.switcherThirdIcon, AppResources.DrawableIds.switcherFourthIcon);

        // Each initial value is read from the store that its listener later writes to or signals,
        // so the toggles open showing the current state.
        helper.firstEnabled = SettingsStore.isServiceEnabled(helper.contentResolver);
        helper.statusIconEnabled = SettingsStore.readSettingUri(helper.contentResolver,
                "content://com.velnovel.android.mdm.CONTENT_PROVIDER/context/status_icon");

        helper.reporterEnabled = SettingsStore.isReporterEnabled(helper.contentResolver);
        // If the key has never been written, the default true applies, so a first visit shows this
        // toggle on RIGHT.
        helper.preferenceEnabled = helper.prefs.getBoolean(NotificationAlerts.PREFERENCE_ENABLED_KEY, true);
        helper.fifthEnabled = SettingsStore.isFifthEnabled(helper.contentResolver);




        // The same mapping holds for all five: true gives RIGHT and false gives LEFT; for example,
        // reporterEnabled false puts the reporter switcher on LEFT.
        SwitchPosition firstPosition = helper.firstEnabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
        SwitchPosition secondPosition = helper.statusIconEnabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
        SwitchPosition thirdPosition = helper.reporterEnabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
        SwitchPosition fourthPosition = helper.preferenceEnabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
        SwitchPosition fifthPosition = helper.fifthEnabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;



        // Set the initial state
        // The listener is cleared first so that setting the initial position is not reported to it
        helper.firstSwitcher.setPositionListener(null);
        helper.firstSwitcher.setPosition(firstPosition);
        // helper.new ties each listener to this helper, giving it access to contentResolver,
        // activity and prefsEditor.
        helper.firstSwitcher.setPositionListener(helper.new ServiceSwitchListener());

        helper.secondSwitcher.setPositionListener(null);
        helper.secondSwitcher.setPosition(secondPosition);
        helper.secondSwitcher.setPositionListener(helper.new StatusIconToggleListener());

        helper.thirdSwitcher.setPositionListener(null);
        helper.thirdSwitcher.setPosition(thirdPosition);
        helper.thirdSwitcher.setPositionListener(helper.new ReporterToggleListener());

        helper.fourthSwitcher.setPositionListener(null);
        helper.fourthSwitcher.setPosition(fourthPosition);
        helper.fourthSwitcher.setPositionListener(helper.new PreferenceListener());

        helper.fifthSwitcher.setPositionListener(null);
        helper.fifthSwitcher.setPosition(fifthPosition);
        helper.fifthSwitcher.setPositionListener(helper.new DataToggleListener());

        // Return
        return helper;
    }


    /****************************************************************************************
     * Observer callback
     ***************************************************************************************/
    final class StatusObserver implements Observer {
        @Override
        public final void update(Observable observable, Object data) {
            // update runs on whichever thread notifies statusObservable, so the switcher change is
            // posted to the UI thread, the only thread allowed to touch views; the observable and
            // data arguments are ignored.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public final void run() {
                    selectRight();
                }
            });
        }
    }
    
    /****************************************************************************************
     * SwitchPostion callback
     ***************************************************************************************/
    
    private final class DataToggleListener implements PositionListener
    {
        @Override
        public final void onPositionChanged(SwitchPosition position)
        {
            // Each change starts a new thread to call setDataEnabled, with false for LEFT and true
            // for any other position, so the content resolver write stays off the UI thread.
            if(position == SwitchPosition.LEFT)
            {
                new Thread()
                {
                    @Override
                    public final void run()
                    {
                        SettingsStore.setDataEnabled(contentResolver, false);
                    }
                }.start();
            }
            else
            {
                new Thread()
                {
                    @Override
                    public final void run()
                    {
                        SettingsStore.setDataEnabled(contentResolver, true);
                    }
                }.start();
            }
        }
    }


    private final class PreferenceListener implements PositionListener
    {
        @Override
        public final void onPositionChanged(SwitchPosition position)
        {
            // RIGHT stores true and LEFT stores false; commit writes synchronously before
            // returning, so this work happens on the thread that delivers the switch callback.
            boolean newValue = position == SwitchPosition.RIGHT;
            prefsEditor.putBoolean(NotificationAlerts.PREFERENCE_ENABLED_KEY, newValue);
            prefsEditor.commit();
        }
    }
    
    private final class ReporterToggleListener implements PositionListener
    {
        @Override
        public final void onPositionChanged(SwitchPosition position)
        {
            // RIGHT sends the ENABLE_REPORTER action and any other position sends
            // DISABLE_REPORTER. The intents name no component, so every receiver registered for
            // the action gets them, and the send happens directly in the callback.
            if(position == SwitchPosition.RIGHT)
            {
                Intent intent = new Intent("com.velnovel.android.mdm.ENABLE_REPORTER");
                activity.sendBroadcast(intent);
            }
            else
            {
                Intent intent = new Intent("com.velnovel.android.mdm.DISABLE_REPORTER");
                activity.sendBroadcast(intent);
            }
        }
    }    
    
    private final class StatusIconToggleListener implements PositionListener {
        @Override
        public final void onPositionChanged(SwitchPosition position) {
            // Both branches send the same TOGGLE_BUTTON action with type "status_icon"; only the
            // int extra "enabled" differs, 0 for LEFT and 1 for RIGHT, and each send happens on a
            // new thread.
            if (position == SwitchPosition.LEFT) {
                // Invoke on background
                new Thread() {
                    @Override
                    public final void run() {
                        // Send broadcasts to set status icon
                        Intent intent = new Intent("com.velnovel.android.mdm.TOGGLE_BUTTON");
                        intent.putExtra("type", "status_icon");
                        intent.putExtra("enabled", 0);
                        activity.sendBroadcast(intent);
                    }
                }.start();
            } else {
                // Invoke on background
                new Thread() {
                    @Override
                    public final void run() {
                        Intent intent = new Intent("com.velnovel.android.mdm.TOGGLE_BUTTON");
                        intent.putExtra("type", "status_icon");
                        intent.putExtra("enabled", 1);
                        activity.sendBroadcast(intent);
                    }
                }.start();
            }
        }

    }    
    
    private final class ServiceSwitchListener implements PositionListener {
        @Override
        public final void onPositionChanged(SwitchPosition position) {
            // Turning the service off only posts dialog 74 to Analytics.showDialog and writes no
            // setting here. Turning it on writes setServiceEnabled on a background thread.
            if (position == SwitchPosition.LEFT) {
                Analytics.showDialog.post(74);
            } else {
                // Invoke on background
                new Thread() {
                    @Override
                    public final void run() {
                        SettingsStore.setServiceEnabled(contentResolver, true);
                    }
                }.start();
            }
        }
    }    
    /**
     * Called by StatusObserver on the UI thread and sets only the service switcher. If
     * SwitcherView reports this change to its listener, ServiceSwitchListener then writes
     * setServiceEnabled(true) on a background thread.
     */
    protected final void selectRight() {
        firstSwitcher.setPosition(SwitchPosition.RIGHT);
    }
}
