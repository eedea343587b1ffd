/*
 * Runs the main settings screen, which lists plan and notification summaries for the home, roaming
 * and Wi-Fi areas, holds two switches that enable the roaming and Wi-Fi areas, and shows an
 * autoAddUsedHome row that starts an OperatorInfoTask. On each resume the notification and Wi-Fi
 * plan summaries are set directly, while PlanInfoLoader reads the home and roaming plans and the
 * area flags on a worker thread and posts them back to the UI thread. Tap areas open
 * PlanSettingsActivity, WifiSettingsActivity or NotifSettingsActivity, except that a home plan tap
 * with mobile data on shows dialog 74 instead. The launchingOtherScreen flag, set by these taps
 * and cleared in onResume, picks the exit animation in onPause. lastClickTime is set in onResume,
 * and the three kinds of tap handler ignore taps within 200 ms of it.
 */
package com.velnovel.android.mdm.gui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.settings.DataSettings;
import com.velnovel.android.mdm.settings.PlanPreferences;
import com.velnovel.android.mdm.model.NetworkState;
import com.velnovel.android.mdm.model.PlanInfo;
import com.velnovel.android.mdm.gui.general.GlobalState;
import com.velnovel.android.mdm.gui.general.OperatorInfoTask;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.util.AreaConstants;
import com.velnovel.android.mdm.util.ConnectionChecker;
import com.velnovel.android.mdm.util.LayoutHelper;
import com.velnovel.android.mdm.dialog.ContactOperatorDialog;
import com.velnovel.android.mdm.format.SummaryFormatter;

/**************************************************************************
 * This class is responsible for handling the main settings page.
 *
 ***************************************************************************/
public class SettingsActivity extends ActivityAbstractDialogs {

    /**
     * Cached in onCreate so that PlanInfoLoader's worker thread and the summary formatting in
     * onResume reuse the same resolver, resources and application context.
     */
    private ContentResolver resolver;
    private Resources resources;
    private Context context;
    /**
     * Kept so that onDestroy and onUserLeaveHint can stop a running task; it is set back to null
     * after stopping.
     */
    OperatorInfoTask operatorTask = null;

    /**
     * Set only by onCreateDialog for id 74, and closed by onDestroy and onUserLeaveHint if it was
     * ever created.
     */
    private ContactOperatorDialog contactOperatorDialog = null;

    /**
     * Written only in onResume, never on a tap, so the debounce checks measure time since the
     * screen resumed. The starting value -1 gives a huge difference, so taps are never blocked
     * before the first resume.
     */
    long lastClickTime = -1;

    /**
     * A new loader thread is created and started on every onResume, so each return to this screen
     * reloads the plan data.
     */
    private PlanInfoLoader planInfoLoader = null;

    private TextView planMobileDetails;
    private TextView planRoamingDetails;
    private TextView planWifiDetails;

    private TextView notifMobileDetails;
    private TextView notifRoamingDetails;
    private TextView notifWifiDetails;

    private RelativeLayout planMobileTapArea;
    private RelativeLayout planRoamingTapArea;
    private RelativeLayout planWifiTapArea;

    private RelativeLayout notifMobileTapArea;
    private RelativeLayout notifRoamingTapArea;
    private RelativeLayout notifWifiTapArea;

    private SwitcherView roamingSwitcher;
    private SwitcherView wifiSwitcher;

    private View autoAddUsedHome;
    private View autoAddUsedHomeSeparator;

    /**
     * True between a tap that opens another settings screen and the next onResume; while true,
     * onPause leaves the forward animation from the click listener in place.
     */
    private boolean launchingOtherScreen = false;

    //*******************************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resolver = getContentResolver();
        resources = getResources();
        context = getApplicationContext();

        setContentView(R.layout.menu_settings);

        // Applied to the content view before any child views are looked up.
        LayoutHelper.adjustLayout(findViewById(R.id.settings_view_content));

        planMobileDetails = (TextView) findViewById(R.id.plan_mobile_details);
        planRoamingDetails = (TextView) findViewById(R.id.plan_roaming_details);
        planWifiDetails = (TextView) findViewById(R.id.plan_wifi_details);

        notifMobileDetails = (TextView) findViewById(R.id.notif_mobile_details);
        notifRoamingDetails = (TextView) findViewById(R.id.notif_roaming_details);
        notifWifiDetails = (TextView) findViewById(R.id.notif_wifi_details);

        planMobileTapArea = (RelativeLayout) findViewById(R.id.plan_mobile_tap_area);
        planRoamingTapArea = (RelativeLayout) findViewById(R.id.plan_roaming_tap_area);
        planWifiTapArea = (RelativeLayout) findViewById(R.id.plan_wifi_tap_area);

        notifMobileTapArea = (RelativeLayout) findViewById(R.id.notif_mobile_tap_area);
        notifRoamingTapArea = (RelativeLayout) findViewById(R.id.notif_roaming_tap_area);
        notifWifiTapArea = (RelativeLayout) findViewById(R.id.notif_wifi_tap_area);

        roamingSwitcher = (SwitcherView) findViewById(R.id.roaming_widget_switcher);
        wifiSwitcher = (SwitcherView) findViewById(R.id.wifi_widget_switcher);

        // *** Plan settings tap areas.
        planMobileTapArea.setOnClickListener(new PlanSettingsClickListener(AreaConstants.PlanArea.HOME));
        planRoamingTapArea.setOnClickListener(new PlanSettingsClickListener(AreaConstants.PlanArea.ROAMING));
        planWifiTapArea.setOnClickListener(new PlanSettingsClickListener(AreaConstants.PlanArea.WIFI));

        // *** Notification settings tap areas.
        notifMobileTapArea.setOnClickListener(new NotifSettingsClickListener(AreaConstants.PlanArea.HOME));
        notifRoamingTapArea.setOnClickListener(new NotifSettingsClickListener(AreaConstants.PlanArea.ROAMING));
        notifWifiTapArea.setOnClickListener(new NotifSettingsClickListener(AreaConstants.PlanArea.WIFI));

        autoAddUsedHome = findViewById(R.id.auto_add_used_home);
        autoAddUsedHomeSeparator = findViewById(R.id.seperator_auto_add_used_home);

        // Both switches start on LEFT, meaning off, until PlanInfoLoader restores the saved side
        // after the next resume.
        roamingSwitcher.setLabels(resources.getString(R.string.btn_no), resources.getString(R.string.btn_yes));
        roamingSwitcher.setDrawables(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        roamingSwitcher.setSide(SwitcherView.SwitchSide.LEFT);
        roamingSwitcher.setSwitchListener(new RoamingWifiSwitchListener(AreaConstants.PlanArea.ROAMING));

        wifiSwitcher.setLabels(resources.getString(R.string.btn_no), resources.getString(R.string.btn_yes));
        wifiSwitcher.setDrawables(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        wifiSwitcher.setSide(SwitcherView.SwitchSide.LEFT);
        wifiSwitcher.setSwitchListener(new RoamingWifiSwitchListener(AreaConstants.PlanArea.WIFI));

        autoAddUsedHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Check for click debounce.
                long timeSinceLastClick = System.currentTimeMillis() - lastClickTime;
                // Example: a tap 150 ms after onResume returns here, while a tap 250 ms after it
                // proceeds. A negative difference, for example after the clock moves back, is not
                // blocked.
                if (timeSinceLastClick > 0 && timeSinceLastClick < 200) {
                    return;
                }

                // A result of -1 shows the message asking to disable Wi-Fi, and any other negative
                // value shows the no-connection message. Zero or more starts the operator lookup.
                int type = ConnectionChecker.checkMobileConnection(SettingsActivity.this);
                if (type < 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setTitle(Html.fromHtml("<b>Mobile Data Connection Required</b>"));
                    if (-1 == type) {
                        builder.setMessage("Please disable Wi-Fi. Contacting your operator requires a mobile data connection.");
                    } else {
                        builder.setMessage("No mobile connection found. Contacting your operator requires a mobile data connection.");
                    }
                    // The single button only cancels the alert, and no task is started.
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {

                    // The task is stored in operatorTask, replacing any earlier reference, so the
                    // lifecycle callbacks can stop the most recent one.
                    operatorTask = new OperatorInfoTask(SettingsActivity.this, AreaConstants.UsedMode.ADD_USED_ONLY);
                    operatorTask.execute("http://selfhelp.operator.example/myaccountservice/getuserinfo?src=APPCLIENT");
                }
            }
        });

    } // end onCreate

    //*******************************************************************************************************************
    @Override
    protected void onStart() {

        super.onStart();

    }

    //*******************************************************************************************************************
    @Override
    protected void onPause() {

        // When leaving without a forward launch, for example on back, the right-push animation is
        // used. When a click listener launched another screen, it has already set the left-push
        // animation.
        if (!launchingOtherScreen) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        super.onPause();

    }

    //*******************************************************************************************************************
    @Override
    protected void onResume() {

        super.onResume();

        // Cleared here because returning to this screen ends the forward navigation that set it.
        launchingOtherScreen = false;

        // Reset the time.
        lastClickTime = System.currentTimeMillis();

        // Home and roaming plan summaries and both switch sides are filled in later by this
        // thread, not in this method.
        planInfoLoader = new PlanInfoLoader();
        planInfoLoader.start();

        // These summaries are formatted on the UI thread, unlike the plan summaries loaded by
        // PlanInfoLoader.
        notifMobileDetails.setText(SummaryFormatter.formatNotificationSummary(AreaConstants.PlanArea.HOME, context, resolver));
        notifRoamingDetails.setText(SummaryFormatter.formatNotificationSummary(AreaConstants.PlanArea.ROAMING, context, resolver));
        notifWifiDetails.setText(SummaryFormatter.formatNotificationSummary(AreaConstants.PlanArea.WIFI, context, resolver));
        planWifiDetails.setText(SummaryFormatter.formatWifiPlanSummary(resources, resolver));

    }

    //*******************************************************************************************************************
    @Override
    protected void onDestroy() {

        // The same cleanup is done in onUserLeaveHint, and the null checks let it run again safely
        // after the task reference was cleared there.
        if (null != contactOperatorDialog) {
            contactOperatorDialog.close();
        }

        if (null != operatorTask) {
            operatorTask.stop();
            operatorTask = null;
        }

        super.onDestroy();

    } //end onDestroy

    //*******************************************************************************************************************
    @Override
    public void onUserLeaveHint() {

        if (null != contactOperatorDialog) {
            contactOperatorDialog.close();
        }

        if (null != operatorTask) {
            operatorTask.stop();
            operatorTask = null;
        }

        // Leaving the app by the home key also asks for a widget update; onDestroy sends no such
        // broadcast.
        sendBroadcast(new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE"));
        super.onUserLeaveHint();
    }

    //*******************************************************************************************************************
    @Override
    protected Dialog onCreateDialog(int id) {

        // Id 74 builds the contact-operator dialog and keeps a reference for later closing. Every
        // other id goes to the parent class.
        Dialog dialog = null;
        switch (id) {

            case 74:
                contactOperatorDialog = new ContactOperatorDialog(this, this);
                dialog = contactOperatorDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    //*******************************************************************************************************************
    private static final class PlanSummary {
        /**
         * Holds the two strings built on the worker thread, so the final reference captured by the
         * UI Runnable can carry both.
         */
        String homeText;
        String roamingText;
    }

    //*******************************************************************************************************************
    /**
     * This thread loads the plan summaries and the roaming and Wi-Fi switch
     * states off the UI thread, then shows them on the UI thread.
     */
    private final class PlanInfoLoader extends Thread {

        @Override
        public final void run() {

            // Becomes true only when the home plan was read, is configured and has plan type 4.
            // Example: a configured home plan of another type leaves it false, so the row is
            // hidden.
            boolean autoAddUsed = false;

            PlanInfo piHome = null;
            PlanInfo piRoaming = null;

            final PlanSummary summary = new PlanSummary();

            // A NullPointerException while reading leaves one or both plans null, and
            // formatPlanSummary is then called with null for that area.
            try {
                piHome = PlanPreferences.loadPlanInfo(resolver, AreaConstants.PlanArea.HOME, false);
                piRoaming = PlanPreferences.loadPlanInfo(resolver, AreaConstants.PlanArea.ROAMING, false);
            } catch (NullPointerException e) {
                // *** The plans stay null if they cannot be read.
            }

            summary.homeText = SummaryFormatter.formatPlanSummary(piHome, context);
            summary.roamingText = SummaryFormatter.formatPlanSummary(piRoaming, context);

            if (null != piHome && piHome.isConfigured() && piHome.getPlanType() == 4) {
                autoAddUsed = true;
            }

            // Read on the worker thread and copied into final locals so the UI Runnable can use
            // them.
            final boolean roamingOn = PlanPreferences.isAreaEnabled(resolver, AreaConstants.PlanArea.ROAMING);
            final boolean wifiOn = PlanPreferences.isAreaEnabled(resolver, AreaConstants.PlanArea.WIFI);

            final boolean autoAdd = autoAddUsed;

            // run on GUI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Skips all view updates if the activity is already finishing when the posted
                    // Runnable runs.
                    if (!isFinishing()) {

                        // Use the cached data state if there is one, otherwise read and cache it.
                        boolean dataOn = false;
                        // The data state is read from DataSettings only when NetworkState has no
                        // cached value, and the result is then cached for later readers such as
                        // PlanSettingsClickListener.
                        if (NetworkState.hasCachedDataState()) {
                            dataOn = NetworkState.getCachedDataState();
                        } else {
                            dataOn = DataSettings.readDataState(getContentResolver());
                            NetworkState.setCachedDataState(dataOn);
                        }

                        // The auto-add row and its separator are shown only when both mobile data
                        // is on and the home plan qualifies; otherwise both are GONE and take no
                        // space.
                        if (dataOn && autoAdd) {
                            autoAddUsedHome.setVisibility(View.VISIBLE);
                            autoAddUsedHomeSeparator.setVisibility(View.VISIBLE);
                        } else {
                            autoAddUsedHome.setVisibility(View.GONE);
                            autoAddUsedHomeSeparator.setVisibility(View.GONE);
                        }

                        // *** Displays the settings for home.
                        planMobileDetails.setText(summary.homeText);

                        // *** Displays the settings for roaming.
                        planRoamingDetails.setText(summary.roamingText);

                        // Clear the roaming switch listener
                        roamingSwitcher.setSwitchListener((SwitcherView.SwitchListener) null);

                        // Set whether the switch is on or off based on the previous saved settings.
                        if (roamingOn) {
                            roamingSwitcher.setSide(SwitcherView.SwitchSide.RIGHT);
                        } else {
                            roamingSwitcher.setSide(SwitcherView.SwitchSide.LEFT);
                        }

                        // Set the roaming switch listener to call the listener in this class.
                        roamingSwitcher.setSwitchListener(new RoamingWifiSwitchListener(AreaConstants.PlanArea.ROAMING));

                        // Clear the wifi switch listener
                        wifiSwitcher.setSwitchListener((SwitcherView.SwitchListener) null);

                        // Set whether the switch is on or off based on the previous saved settings.
                        if (wifiOn) {
                            wifiSwitcher.setSide(SwitcherView.SwitchSide.RIGHT);
                        } else {
                            wifiSwitcher.setSide(SwitcherView.SwitchSide.LEFT);
                        }

                        // Set the wifi switch listener to call the listener in this class.
                        wifiSwitcher.setSwitchListener(new RoamingWifiSwitchListener(AreaConstants.PlanArea.WIFI));
                    }
                }
            });

        }
    }

    //*******************************************************************************************************************
    private final class PlanSettingsClickListener implements View.OnClickListener {

        /**
         * The area this tap area stands for; HOME and ROAMING open PlanSettingsActivity, WIFI
         * opens WifiSettingsActivity.
         */
        private final AreaConstants.PlanArea area;

        //***************************************************************************************************************
        PlanSettingsClickListener(AreaConstants.PlanArea area) {
            this.area = area;
        }

        //***************************************************************************************************************
        @Override
        public final void onClick(View v) {

            // Check for click debounce.
            long timeSinceLastClick = System.currentTimeMillis() - lastClickTime;
            if (timeSinceLastClick > 0 && timeSinceLastClick < 200) {
                return;
            }

            // Set when the HOME tap shows the dialog, so that no other screen is launched for the
            // same tap.
            boolean showingDialog = false;

            if (area == AreaConstants.PlanArea.HOME) {

                // Uses the cached data state if there is one; otherwise reads it and fills the
                // cache, the same as in PlanInfoLoader.
                boolean dataState = false;
                if (NetworkState.hasCachedDataState()) {
                    dataState = NetworkState.getCachedDataState();
                } else {
                    dataState = DataSettings.readDataState(getContentResolver());
                    NetworkState.setCachedDataState(dataState);
                }

                // With mobile data on, a HOME tap shows dialog 74 instead of the plan screen; with
                // data off it falls through to the launch below.
                if (dataState) {
                    showDialog(74);
                    showingDialog = true;
                }
            }

            if (!showingDialog) {
                Intent i;
                // The Wi-Fi screen gets no extra, while the plan screen gets the area's ordinal
                // under "area". Example: a ROAMING tap sends ROAMING.ordinal().
                if (area == AreaConstants.PlanArea.WIFI) {
                    i = new Intent(SettingsActivity.this, WifiSettingsActivity.class);

                } else {
                    i = new Intent(SettingsActivity.this, PlanSettingsActivity.class);
                    i.putExtra("area", area.ordinal());
                }

                // Set before starting the activity so the onPause that follows keeps the left-push
                // animation set on the next line instead of the right-push one.
                launchingOtherScreen = true;
                SettingsActivity.this.startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        }
    }

    //*******************************************************************************************************************
    private final class NotifSettingsClickListener implements View.OnClickListener {

        /**
         * Passed as its ordinal under "area" to NotifSettingsActivity; unlike the plan taps, every
         * area opens the same screen and no dialog is shown.
         */
        private final AreaConstants.PlanArea area;

        //***************************************************************************************************************
        NotifSettingsClickListener(AreaConstants.PlanArea area) {
            this.area = area;
        }

        //***************************************************************************************************************
        @Override
        public final void onClick(View v) {

            // Check for click debounce.
            long timeSinceLastClick = System.currentTimeMillis() - lastClickTime;
            if (timeSinceLastClick > 0 && timeSinceLastClick < 200) {
                return;
            }

            Intent i = new Intent(SettingsActivity.this, NotifSettingsActivity.class);
            i.putExtra("area", area.ordinal());
            // Same launch order as the plan taps: flag first, then start, then the forward
            // animation.
            launchingOtherScreen = true;
            SettingsActivity.this.startActivity(i);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    //*******************************************************************************************************************
    private final class RoamingWifiSwitchListener implements SwitcherView.SwitchListener {

        /**
         * Chooses which area flag a switch change writes; only ROAMING and WIFI are handled.
         */
        AreaConstants.PlanArea area;

        //***************************************************************************************************************
        RoamingWifiSwitchListener(AreaConstants.PlanArea area) {
            super();
            this.area = area;
        }

        //***************************************************************************************************************
        @Override
        public final void onSwitchChanged(SwitcherView.SwitchSide newSwitchPosition) {

            boolean state = false;
            // Any side other than LEFT counts as enabled, so RIGHT stores true and LEFT stores
            // false.
            if (newSwitchPosition != SwitcherView.SwitchSide.LEFT) {
                state = true;
            }

            // An area other than ROAMING or WIFI writes nothing but still reaches the change
            // notification below.
            if (area == AreaConstants.PlanArea.ROAMING) {
                PlanPreferences.setAreaEnabled(getContentResolver(), AreaConstants.PlanArea.ROAMING, state);
            } else if (area == AreaConstants.PlanArea.WIFI) {
                PlanPreferences.setAreaEnabled(getContentResolver(), AreaConstants.PlanArea.WIFI, state);
            }

            // Called after every switch change, even when the stored value already matched.
            GlobalState.changeNotifier.notifyChanged();

        }

    }

}
