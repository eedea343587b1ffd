/*
 * Shows a scrollable summary of home and roaming usage, per-area status text and a plan summary,
 * and routes taps on per-area rows to settings or notification pages. onCreate caches the
 * activity, its resolver and its resources. onCreateView inflates the layout, binds views and
 * listeners, and hands the roaming and Wi-Fi switchers to a helper. Each onResume rebuilds the tap
 * guard, refreshes the text and subscribes to Analytics.usageObservable so later updates refresh
 * it again; onPause unsubscribes. Navigation replaces this fragment in its own container through a
 * back-stack transaction, started either by a tap or once from intent extras after the view is
 * created.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.AppResources.AnimIds;
import com.velnovel.android.mdm.AppResources.LayoutIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.config.LogSettings;
import com.velnovel.android.mdm.common.Startup;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.general.ResourceHelper;
import com.velnovel.android.mdm.gui.util.PlanTextFormatter;
import com.velnovel.android.mdm.gui.util.TapGuard;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.util.NetworkTypes.PlanPage;
import com.velnovel.android.mdm.util.NetworkTypes.UpdateMode;
import com.velnovel.android.mdm.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PlanOverviewFragment extends SherlockFragment {
    
    /**
     * Bridges the shared usage observable to refreshUsage. The payload is ignored, so every
     * notification re-reads all plan data, and it only arrives while registered between onResume
     * and onPause.
     */
    private final class UsageObserver implements Observer {
        @Override public final void update(@SuppressWarnings("unused") Observable observable, @SuppressWarnings("unused") Object data) {
            refreshUsage();
        }
    }
    
    /**
     * Plan settings bound to the roaming network type. FragmentFactory creates it by class name
     * through Fragment.instantiate, which needs a public class with a no-arg constructor, so it
     * stays public and static.
     */
    public static final class RoamingPlanSettingsFragment extends PlanSettingsFragment {
        @Override protected final NetworkType getPlanType() { return NetworkType.ROAMING; }
    }
    
    public static final class MobilePlanSettingsFragment extends PlanSettingsFragment {
        @Override protected final NetworkType getPlanType() { return NetworkType.HOME; }
    }
    
    /**
     * Notification settings for roaming. Like the other nested variants, it only overrides which
     * network type the base class works on.
     */
    public static class RoamingNotifSettingsFragment extends NotifSettingsFragment {
        @Override protected final NetworkType getCycleType() { return NetworkType.ROAMING; }
    }
    
    public static class MobileNotifSettingsFragment extends NotifSettingsFragment {
        @Override protected final NetworkType getCycleType() { return NetworkType.HOME; }
    }
    
    public static class WifiNotifSettingsFragment extends NotifSettingsFragment {
        @Override protected final NetworkType getCycleType() { return NetworkType.WIFI; }
    }
    
    /**
     * Holds the values computed in one refreshUsage call before any view is updated; a new
     * instance is made on each refresh.
     */
    private static final class PlanOverviewData {
        String homeUsage;
        String homeStatus;
        String roamingStatus;
        String wifiStatus;
        String roamingUsage;
        String planSummary;
        boolean mobileActive;
        boolean dataEnabled;
    }
    
    /**
     * Maps each of the three network types to one fragment class for its settings page and one for
     * its notification page, and creates a fresh instance on each request.
     */
    private static final class FragmentFactory {
        Map<NetworkType, Class<? extends Fragment>> settingsFragments, notifFragments;
        Context context;
        
        public FragmentFactory(final Context context) {
            this.settingsFragments = new HashMap<NetworkType, Class<? extends Fragment>>();
            this.notifFragments = new HashMap<NetworkType, Class<? extends Fragment>>();
            this.context = context;
            
            // Filling in fragments
            this.settingsFragments.put(NetworkType.HOME, MobilePlanSettingsFragment.class);
            this.settingsFragments.put(NetworkType.ROAMING, RoamingPlanSettingsFragment.class);
            this.settingsFragments.put(NetworkType.WIFI, WifiSettingsFragment.class);
            
            this.notifFragments.put(NetworkType.HOME, MobileNotifSettingsFragment.class);
            this.notifFragments.put(NetworkType.ROAMING, RoamingNotifSettingsFragment.class);
            this.notifFragments.put(NetworkType.WIFI, WifiNotifSettingsFragment.class);
        }
        
        /**
         * Returns a new fragment with no arguments, or null for a type that is not in the map.
         * showFragment ignores null, so an unmapped type makes the tap do nothing.
         */
        public final Fragment settingsFragment(final NetworkType area) {
            return (this.settingsFragments.containsKey(area)) ? Fragment.instantiate(this.context, this.settingsFragments.get(area).getName()) : null;
        }
        
        public final Fragment notifFragment(final NetworkType area) {
            return (this.notifFragments.containsKey(area)) ? Fragment.instantiate(this.context, this.notifFragments.get(area).getName()) : null;
        }
    }
    
    /**
     * Opens the settings page for one area. For HOME with mobile data on, an activity-managed
     * dialog is shown instead and no fragment is pushed.
     */
    private final class SettingsClickListener implements View.OnClickListener {
        private final NetworkType area;
        
        SettingsClickListener(final NetworkType area) {
            this.area = area;
        }
        
        @Override
        public final void onClick(@SuppressWarnings("unused") View w) {
            // The TapGuard drops presses it flags, so rapid repeat taps cannot push several
            // fragments. A new guard is created on each resume.
            if (!clickGuard.shouldIgnore()) {
                boolean showFragment = true;
                
                if (this.area == NetworkType.HOME) {
                    final boolean dataEnabled;
                    
                    // Uses the cached data-enabled flag if one exists; otherwise it reads the
                    // setting once and caches it. refreshUsage follows the same pattern.
                    if (AppDataManager.hasCachedDataEnabled()) {
                        dataEnabled = AppDataManager.isDataEnabled();
                    }
                    else {
                        dataEnabled = SettingsStore.isDataEnabled(contentResolver);
                        AppDataManager.setDataEnabled(dataEnabled);
                    }
                    
                    // The home plan settings are replaced by a dialog in this case
                    if (dataEnabled) {
                        activity.showDialog(75);
                        showFragment = false;
                    }
                }
                
                if (showFragment) {
                    showFragment(fragmentFactory.settingsFragment(this.area));
                }
            }
        }
    }
    
    /**
     * Opens the notification page for one area, guarded by the same TapGuard as the settings rows.
     */
    private final class AlarmsClickListener implements View.OnClickListener {
        private final NetworkType area;
        
        AlarmsClickListener(final NetworkType area) {
            this.area = area;
        }
        
        @Override
        public final void onClick(@SuppressWarnings("unused") View w) {
            if (!clickGuard.shouldIgnore()) {
                showFragment(fragmentFactory.notifFragment(this.area));
            }
        }
    }
    
    private Resources resources;
    /**
     * Set in onCreate and read by the inner listener classes.
     */
    Activity activity;
    protected ScrollView scrollView;
    private ContentResolver contentResolver;
    private Context context;
    
    private RelativeLayout homeSettingsLayout;
    private RelativeLayout roamingSettingsLayout;
    private RelativeLayout wifiSettingsLayout;
    
    private RelativeLayout homeAlarmsLayout;
    private RelativeLayout roamingAlarmsLayout;
    private RelativeLayout wifiAlarmsLayout;
    
    private PlanOverviewFragmentHelper helper;
    private final UsageObserver usageObserver = new UsageObserver();
    private TextView versionText;
    private TextView titleText;
    private TextView homeUsageText;
    private TextView homeStatusText;
    private TextView roamingStatusText;
    private TextView wifiStatusText;
    private TextView roamingUsageText;
    private TextView planSummaryText;
    private Button closeButton;
    private View upgradeContainer;
    private View upgradeDivider;
    FragmentFactory fragmentFactory;
    private TapGuard clickGuard;
    /**
     * Task started by the most recent tap on the upgrade row; each tap replaces it.
     */
    ResourceHelper userInfoTask = null;
    /**
     * Time of the latest onResume in milliseconds; -1 before the first one. With -1, the close
     * button's elapsed time is huge, so a press closes the activity.
     */
    long lastResumeTime = -1;
    /**
     * Counts presses on the version text and goes back to 0 after every third, so the debug toggle
     * fires on presses 3, 6, 9 and so on.
     */
    int tapCount = 0;
    private int pendingTaps = 0;
    
    public boolean pendingRefresh = false;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the activity with its resolver and resources so the listeners and refreshUsage
        // can use them later without calling getActivity again.
        this.activity = getActivity();
        this.contentResolver = this.activity.getContentResolver();
        this.resources = this.activity.getResources();
        this.context = this.activity;
        this.fragmentFactory = new FragmentFactory(getActivity());
        // Called here, ahead of the applyFont calls that onCreateView makes.
        CustomFonts.init();
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Inflated without attaching to the container; the ScrollView is returned at the end and
        // the fragment manager attaches it.
        this.scrollView = (ScrollView) inflater.inflate(LayoutIds.plan_overview, container, false);
        
        final View contentView = this.scrollView.findViewById(ViewIds.overview_content);
        DataFormatter.format(contentView);
        
        // Created after inflation because the helper looks up the switcher views inside this
        // ScrollView.
        this.helper = PlanOverviewFragmentHelper.create(activity, this.resources, this, this.scrollView);
        
        this.closeButton = (Button) this.scrollView.findViewById(ViewIds.close_button);
        this.versionText = (TextView) this.scrollView.findViewById(ViewIds.version_text);
        this.titleText = (TextView) this.scrollView.findViewById(ViewIds.title_text);
        this.homeUsageText = (TextView) this.scrollView.findViewById(ViewIds.home_usage_text);
        this.roamingUsageText = (TextView) this.scrollView.findViewById(ViewIds.roaming_usage_text);
        this.planSummaryText = (TextView) this.scrollView.findViewById(ViewIds.plan_summary_text);
        this.homeStatusText = (TextView) this.scrollView.findViewById(ViewIds.home_status_text);
        this.roamingStatusText = (TextView) this.scrollView.findViewById(ViewIds.roaming_status_text);
        this.wifiStatusText = (TextView) this.scrollView.findViewById(ViewIds.wifi_status_text);
        this.homeSettingsLayout = (RelativeLayout) this.scrollView.findViewById(ViewIds.home_settings_layout);
        this.roamingSettingsLayout = (RelativeLayout) this.scrollView.findViewById(ViewIds.roaming_settings_layout);
        this.wifiSettingsLayout = (RelativeLayout) this.scrollView.findViewById(ViewIds.wifi_settings_layout);
        this.homeAlarmsLayout = (RelativeLayout) this.scrollView.findViewById(ViewIds.home_alarms_layout);
        this.roamingAlarmsLayout = (RelativeLayout) this.scrollView.findViewById(ViewIds.roaming_alarms_layout);
        this.wifiAlarmsLayout = (RelativeLayout) this.scrollView.findViewById(ViewIds.wifi_alarms_layout);
        
        // Each row gets its own listener that carries its network type, so one listener class
        // serves all three areas.
        this.homeSettingsLayout.setOnClickListener(new SettingsClickListener(NetworkType.HOME));
        this.roamingSettingsLayout.setOnClickListener(new SettingsClickListener(NetworkType.ROAMING));
        this.wifiSettingsLayout.setOnClickListener(new SettingsClickListener(NetworkType.WIFI));
        
        this.homeAlarmsLayout.setOnClickListener(new AlarmsClickListener(NetworkType.HOME));
        this.roamingAlarmsLayout.setOnClickListener(new AlarmsClickListener(NetworkType.ROAMING));
        this.wifiAlarmsLayout.setOnClickListener(new AlarmsClickListener(NetworkType.WIFI));
        
        this.upgradeContainer = this.scrollView.findViewById(ViewIds.upgrade_container);
        
        this.upgradeDivider = this.scrollView.findViewById(ViewIds.upgrade_divider);
        
        // Set Close Button Binding
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("unused") final View w) {
                // Ignore clicks arriving within 200 ms of resuming
                final long elapsed = System.currentTimeMillis() - lastResumeTime;
                // A negative or zero interval means the clock moved back or did not advance; such
                // presses still close the activity rather than being dropped. Example:
                // lastResumeTime 1000 and a press at 1150 gives 150, which is ignored; a press at
                // 1200 gives 200, which finishes the activity.
                if ((elapsed <= 0) || (elapsed >= 200L)) {
                    activity.finish();
                }
            }
        });
        
        // Apply Custom Fonts
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.close_button));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.header_text));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.version_text));
        
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.home_usage_label));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.home_usage_text));
        
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.home_status_label));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.home_status_text));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.title_text));
        
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.roaming_usage_label));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.roaming_usage_text));
        
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.roaming_status_label));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.roaming_status_text));
        
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.roaming_toggle_label));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.wifi_toggle_label));
        
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.plan_summary_label));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.plan_summary_text));
        
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.wifi_status_label));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.wifi_status_text));
        
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.upgrade_title));
        CustomFonts.applyFont((TextView) this.scrollView.findViewById(ViewIds.upgrade_description));
        
        // Three presses toggle debug logging
        this.versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("unused") View w) {
                tapCount++;
                
                // Example: when the level is nonzero, the third press sets LogSettings.level to 0
                // and broadcasts enabled=1. The next third press sets it to 3 and broadcasts
                // enabled=0.
                if (tapCount >= 3) {
                    final Intent toggleButtonIntent = new Intent("com.velnovel.android.mdm.TOGGLE_BUTTON");
                    
                    if (LogSettings.level != 0) {
                        LogSettings.level = 0;
                        toggleButtonIntent.putExtra("type", "level_debug");
                        toggleButtonIntent.putExtra("enabled", 1);
                        
                        activity.sendBroadcast(toggleButtonIntent);
                    }
                    else {
                        LogSettings.level = 3;
                        toggleButtonIntent.putExtra("type", "level_debug");
                        toggleButtonIntent.putExtra("enabled", 0);
                        
                        activity.sendBroadcast(toggleButtonIntent);
                    }
                    
                    tapCount = 0;
                }
            }
        });
        
        // Title presses are consumed without any action
        this.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("unused") final View w) {
            }
        });
        
        this.upgradeContainer.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override public void onClick(@SuppressWarnings("unused") final View w) {
                // A negative code blocks the request and shows a dialog. -1 asks the user to turn
                // off Wi-Fi; any other negative value reports no mobile connection. Zero or above
                // starts the account lookup.
                final int iErrorCode = NetworkUtils.checkMobileConnection(activity);
                
                if (iErrorCode < 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    
                    builder.setTitle(Html.fromHtml("<b>Mobile Data Connection Required</b>"));
                    
                    if (-1 == iErrorCode) {
                        builder.setMessage("Please disable Wi-Fi. Contacting your operator requires a mobile data connection.");
                    }
                    else {
                        builder.setMessage("No mobile connection found. Contacting your operator requires a mobile data connection.");
                    }
                    
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
                            dialog.cancel();
                        }
                    });
                    
                    final AlertDialog alertDialog = builder.create();
                    
                    alertDialog.show();
                }
                else {
                    // When Startup.lockOrientation is set, this pins the orientation the screen
                    // has now. Orientation values other than landscape or portrait leave the
                    // request unchanged.
                    if (Startup.lockOrientation) {
                        final Configuration config = activity.getResources().getConfiguration();
                        
                        if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        else if (Configuration.ORIENTATION_PORTRAIT == config.orientation) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    
                    // Each tap starts a new task, and only the latest one is kept in userInfoTask.
                    userInfoTask = new ResourceHelper(activity, UpdateMode.ADD_USED_ONLY);
                    userInfoTask.execute("http://selfhelp.carrier.example/myaccountservice/getuserinfo?src=METER");
                }
            }
        });
        
        return this.scrollView;
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Both extras must be present. Only area is removed afterwards, and that alone stops this
        // branch from running again when the view is recreated with the same intent.
        if (getActivity().getIntent().hasExtra("plan_page") &&
                getActivity().getIntent().hasExtra("area")) {
            // The extras hold enum ordinals that index values(), so senders must use the same enum
            // order.
            final PlanPage planPage = PlanPage.values()[getActivity().getIntent().getIntExtra("plan_page", PlanPage.SETTINGS.ordinal())];
            final NetworkType area = NetworkType.values()[getActivity().getIntent().getIntExtra("area", NetworkType.HOME.ordinal())];
            
            getActivity().getIntent().removeExtra("area");
            
            // A page value other than SETTINGS or ALARMS uses up the area extra without
            // navigating.
            if (planPage == PlanPage.SETTINGS) {
                showFragment(this.fragmentFactory.settingsFragment(area));
            }
            else if (planPage == PlanPage.ALARMS) {
                showFragment(this.fragmentFactory.notifFragment(area));
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Restarts the close button's grace period, and the next line resets the tap guard, on
        // every resume.
        this.lastResumeTime = System.currentTimeMillis();
        this.pendingRefresh = false;
        
        this.clickGuard = new TapGuard();
        
        // Refreshes before subscribing, so the screen is current even if no usage update ever
        // arrives.
        refreshUsage();
        
        Analytics.usageObservable.addObserver(this.usageObserver);
    }
    
    @Override
    public void onPause() {
        // Unsubscribes before the pause completes, so the observer does not refresh views while
        // the fragment is not resumed.
        Analytics.usageObservable.deleteObserver(this.usageObserver);
        
        super.onPause();
    }
    
    /**
     * Recomputes all displayed text and the upgrade row's visibility from plan data and settings.
     * It is called from onResume and from the usage observer.
     */
    private void refreshUsage() {
        final PlanOverviewData data = new PlanOverviewData();
        
        Plan homePlan = null;
        Plan roamingPlan = null;
        
        // If a lookup throws NullPointerException, that plan stays null. The formatters below then
        // receive null.
        try {
            // The false argument is passed through unchanged for both lookups.
            homePlan = PlanController.getPlan(this.contentResolver, NetworkType.HOME, false);
        }
        catch (NullPointerException e) {
        }
        try {
            roamingPlan = PlanController.getPlan(this.contentResolver, NetworkType.ROAMING, false);
        }
        catch (NullPointerException e) {
        }
        
        data.homeUsage = PlanTextFormatter.formatUsage(homePlan, this.context);
        data.roamingUsage = PlanTextFormatter.formatUsage(roamingPlan, this.context);
        data.planSummary = PlanTextFormatter.formatSummary(this.resources, this.contentResolver);
        
        data.homeStatus = PlanTextFormatter.formatStatus(NetworkType.HOME, this.context, this.contentResolver);
        data.roamingStatus = PlanTextFormatter.formatStatus(NetworkType.ROAMING, this.context, this.contentResolver);
        data.wifiStatus = PlanTextFormatter.formatStatus(NetworkType.WIFI, this.context, this.contentResolver);
        
        // Holds only for a home plan that exists, is active and has type 4; a null plan gives
        // false without any call on it.
        data.mobileActive = (homePlan != null) && (homePlan.isActive()) && (homePlan.getType() == 4);
        
        if (AppDataManager.hasCachedDataEnabled()) {
            data.dataEnabled = AppDataManager.isDataEnabled();
        }
        else {
            data.dataEnabled = SettingsStore.isDataEnabled(this.contentResolver);
            AppDataManager.setDataEnabled(data.dataEnabled);
        }
        
        // The upgrade row and its divider appear only when mobile data is on and mobileActive
        // holds. For example, data on with no home plan hides both.
        if (data.dataEnabled && data.mobileActive) {
            this.upgradeContainer.setVisibility(View.VISIBLE);
            this.upgradeDivider.setVisibility(View.VISIBLE);
        }
        else {
            this.upgradeContainer.setVisibility(View.GONE);
            this.upgradeDivider.setVisibility(View.GONE);
        }
        
        this.homeUsageText.setText(data.homeUsage);
        this.roamingUsageText.setText(data.roamingUsage);
        this.planSummaryText.setText(data.planSummary);
        
        this.homeStatusText.setText(data.homeStatus);
        this.roamingStatusText.setText(data.roamingStatus);
        this.wifiStatusText.setText(data.wifiStatus);
    }
    
    /**
     * Swaps this overview for the given fragment in the same container and pushes the change onto
     * the back stack under this class's simple name, so Back brings the overview back. Null does
     * nothing.
     */
    private void showFragment(final Fragment fragment) {
        if (fragment != null) {
            final FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
            
            ft.setCustomAnimations(AnimIds.fragment_enter, AnimIds.fragment_exit, AnimIds.fragment_pop_enter, AnimIds.fragment_pop_exit);
            ft.setTransitionStyle(4099);
            // Remove and add happen in one transaction, so one page holds the container at a time,
            // and popping the back stack reverses both steps together.
            ft.remove(PlanOverviewFragment.this);
            ft.add(getId(), fragment);
            
            ft.addToBackStack(PlanOverviewFragment.class.getSimpleName());
            
            ft.commit();
        }
    }
}
