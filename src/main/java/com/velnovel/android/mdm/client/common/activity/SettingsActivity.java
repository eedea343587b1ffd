/*
 * Runs a settings screen that stacks the settings fragments into a scroll view inside a drawer
 * layout and serves as their HistoricalUsageView host. The fragments call back here to read toggle
 * and plan-mode state, and to write user choices as string preferences through controller.
 * onComplete pushes the stored state back into the fragments' widgets. A new hourly or historical
 * data limit whose interval count is -1 is saved as Gson JSON at once. Any other count is held in
 * fields and queues a confirm dialog, and onDialogNegative saves the held value; turning the
 * persistent notification off also waits on a dialog.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.hibernation.Logger;

import app.plan.view.HistoricalUsageView;

import com.google.gson.Gson;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.utils.AppVersionUtils;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.HistoricalDataConfirmDialog;
import com.velnovel.android.mdm.client.common.dialog.HourlyDataConfirmDialog;
import com.velnovel.android.mdm.client.common.events.ClientEvents;
import com.velnovel.android.mdm.service.entities.HistoricalUsageInterval;
import com.velnovel.android.mdm.service.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.utils.RemoteConfigValues;

import app.dataplan.ui.AdvancedSettingsFragment;
import app.dataplan.ui.BackgroundSettingsFragment;
import app.dataplan.ui.HibernationSettingsFragment;
import app.dataplan.ui.HistoricalStorageFragment;
import app.dataplan.ui.PlanModeCheckboxFragment;
import app.dataplan.ui.WifiAlignmentFragment;

import app.phoenix.NavigationDrawer;

import util.StringUtils;

public class SettingsActivity extends BaseActivity implements HistoricalUsageView {
    /**
     * Fragment fields are kept so the callbacks below can reach into their views and flags after
     * onCreate has added them.
     */
    public ScrollView scrollView;
    public NavigationDrawer titleBar;
    public BackgroundSettingsFragment notificationFragment;
    public PlanModeCheckboxFragment wifiRoamingFragment;
    public WifiAlignmentFragment alignmentFragment;
    public HistoricalStorageFragment dataLimitFragment;

    /**
     * Pending hourly and historical choices, held between saveInterval or updateInterval and the
     * confirm dialog so that onDialogNegative can persist them.
     */
    public HistoricalUsageInterval hourlyUsageInterval;
    public String hourlyPeriod;
    public HistoricalUsageInterval historicalUsageInterval;
    public String historicalPeriod;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer);

        // Inflated without a parent and then inserted at index 0 of content_container, ahead of
        // any existing children.
        final View view = getLayoutInflater().inflate(R.layout.phone_layout_list_view, null);
        ViewGroup mainContentContainer = findViewById(R.id.content_container);
        mainContentContainer.addView(view, 0);
        titleBar = new NavigationDrawer(this, R.string.Title_Settings_Camel);
        titleBar.setDrawerEnabled(true);
        scrollView = findViewById(R.id.scroll_view);
        notificationFragment = new BackgroundSettingsFragment();
        Bundle bundle = new Bundle();
        // notificationFragment gets an empty arguments Bundle; the other fragments get none.
        notificationFragment.setArguments(bundle);
        wifiRoamingFragment = new PlanModeCheckboxFragment();
        alignmentFragment = new WifiAlignmentFragment();
        dataLimitFragment = new HistoricalStorageFragment();
        AdvancedSettingsFragment advancedSettingsFragment = new AdvancedSettingsFragment();
        showFragment(notificationFragment);
        showFragment(wifiRoamingFragment);

        // The hibernation section is added only on API 31 (S) and later, between the plan-mode and
        // alignment sections.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            showFragment(new HibernationSettingsFragment());
        }
        showFragment(alignmentFragment);
        showFragment(dataLimitFragment);
        showFragment(advancedSettingsFragment);

        if (getIntent().getExtras() != null) {
            Bundle bundleSettings = getIntent().getExtras();
            // Only a positive BundleKeyScrollY restores a position, so a zero or missing value
            // leaves the view at the top.
            if (bundleSettings.containsKey("BundleKeyScrollY") && bundleSettings.getInt("BundleKeyScrollY") > 0) {
                // Run the pending fragment transactions before restoring the scroll position
                final FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.executePendingTransactions();
                final int scrollY = bundleSettings.getInt("BundleKeyScrollY");
                // One-shot listener: it scrolls after the next layout, once the fragment views
                // have height, then removes itself so later layouts keep the user's position. With
                // BundleKeyScrollY 480, scrollTo(0, 480) runs once.
                scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(
                            View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        scrollView.scrollTo(0, scrollY);
                        scrollView.removeOnLayoutChangeListener(this);
                    }
                });
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        controller.onAppResume();
        // When isMdmVersionChanged reports true, the current version name is stored under
        // last_mdmversion.
        if (isMdmVersionChanged()) {
            controller.syncUpdatePreference("last_mdmversion", AppVersionUtils.getAppVersionName(this));
        }

        titleBar.refreshMenu();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // extraEvent listeners are notified on every pause, including when leaving this screen.
        ClientEvents.extraEvent.notifyChanged();
    }

    @Override
    public final void setVisible(boolean isEnabled) {
        // Turning the notification off changes nothing yet; the dialog's negative button disables
        // it and its positive button leaves it on.
        if (!isEnabled) {
            showDialogOfType(DialogType.PersistentNotificationDialog);
        } else {
            // The status bar row is dimmed to 0.25 alpha while the notification checkbox is
            // unchecked and shown at full alpha otherwise.
            if (!notificationFragment.persistentNotificationCheckBox.isChecked()) {
                notificationFragment.statusBarIconRow.setAlpha(0.25F);
            } else {
                notificationFragment.statusBarIconRow.setAlpha(1.0F);
            }
            controller.syncSetPersistentNotificationState(PersistentNotificationComponentEnum.Notification, true);
            notificationFragment.updateToggleStates();
        }
    }

    @Override
    public final boolean isLoading() {
        // Only the exact value "mobile" counts as aligned to mobile; the empty default reads as
        // false.
        return controller.syncFetchPreference("wifi_alignment", "").equals("mobile");
    }

    @Override
    public final void setRefreshing(boolean isChecked) {
        // true stores "mobile" and false stores "calender", so isLoading reads back exactly what
        // was set here.
        String savedRadio = isChecked ? "mobile" : "calender";
        controller.syncUpdatePreference("wifi_alignment", savedRadio);
    }

    @Override
    public final void updateInterval(HistoricalUsageInterval interval, String period) {
        historicalUsageInterval = interval;
        historicalPeriod = period;
        // A count of -1 is saved and shown straight away. Any other count, for example 3, queues
        // RemoveHistoricalDataDialog with the period as its historical_period argument, and
        // nothing is stored until onDialogNegative.
        if (historicalUsageInterval.getIntervalCount() == -1) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(historicalUsageInterval);
            controller.syncUpdatePreference("historical_usage_data_limit", jsonStr);
            dataLimitFragment.dataLimitLabel = historicalPeriod;
            dataLimitFragment.initDropdowns();
        } else {
            HistoricalDataConfirmDialog dialog = (HistoricalDataConfirmDialog) AppDialog.newInstance(DialogType.RemoveHistoricalDataDialog, null);
            final Bundle settings = dialog.getArguments();
            // If the dialog has no arguments Bundle, it is still queued but without the period.
            if (settings != null) {
                settings.putString("historical_period", historicalPeriod);
                dialog.setArguments(settings);
            }
            enqueueDialog(dialog, false);
        }
    }

    @Override
    public final HistoricalUsageInterval nextInterval(HistoricalUsageInterval interval) {
        // A stored JSON value takes precedence over the interval passed in, which is used only
        // when the preference is empty. The result is also cached in historicalUsageInterval.
        final String intervalJson = controller.syncFetchPreference("historical_usage_data_limit", "");
        if( StringUtils.isNotEmpty(intervalJson) ) {
            Gson gson = new Gson();
            interval = gson.fromJson(intervalJson, HistoricalUsageInterval.class);
        }
        historicalUsageInterval = interval;
        return interval;
    }

    @Override
    public final HistoricalUsageInterval findInterval(HistoricalUsageInterval interval) {
        // Same as nextInterval but for the hourly preference; the result is cached in
        // hourlyUsageInterval.
        final String intervalJson = controller.syncFetchPreference("hourly_usage_data_limit", "");
        if(StringUtils.isNotEmpty(intervalJson)) {
            Gson gson = new Gson();
            interval = gson.fromJson(intervalJson, HistoricalUsageInterval.class);
        }
        hourlyUsageInterval = interval;
        return interval;
    }

    @Override
    public final HistoricalUsageInterval getHistoricalInterval() {
        // Returns whatever RemoteConfigValues holds under the hourly remote-config key, cast to
        // HistoricalUsageInterval.
        return (HistoricalUsageInterval) RemoteConfigValues.get("HOURLY_USAGE_DATA_LIMIT_FROM_REMOTE_CONFIG");
    }

    @Override
    public final void saveInterval(HistoricalUsageInterval interval, String period) {
        hourlyUsageInterval = interval;
        hourlyPeriod = period;
        // Mirrors updateInterval for the hourly limit: -1 saves at once, and any other count
        // queues RemoveHourlyDataDialog.
        if (hourlyUsageInterval.getIntervalCount() == -1) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(hourlyUsageInterval);
            controller.syncUpdatePreference("hourly_usage_data_limit", jsonStr);
            dataLimitFragment.hourlyLabel = hourlyPeriod;
            dataLimitFragment.initDropdowns();
        } else {
            HourlyDataConfirmDialog dialog = (HourlyDataConfirmDialog) AppDialog.newInstance(DialogType.RemoveHourlyDataDialog, null);
            final Bundle settings = dialog.getArguments();
            if (settings != null) {
                // The hourly period is passed under the same historical_period key that the
                // historical dialog uses.
                settings.putString("historical_period", hourlyPeriod);
                dialog.setArguments(settings);
            }
            enqueueDialog(dialog, false);
        }
    }

    @Override
    public final void setBusy(boolean isChecked) {
        controller.syncSetPersistentNotificationState(PersistentNotificationComponentEnum.StatusIcon, isChecked);
    }

    @Override
    public final boolean isEmpty() {
        Context context = getApplicationContext();
        // Starts as true, so a missing AppOpsManager or a caught lookup failure leaves the result
        // true. Only an op mode other than MODE_ALLOWED makes it false.
        Boolean hasUsageStatsPermission = true;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps != null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String pkg = context.getPackageName();
            int uid = applicationInfo.uid;
            // checkOpNoThrow(int, int, String) and OP_POST_NOTIFICATION are looked up by reflection
            try {
                Class appOpsClass = AppOpsManager.class;
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                        Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is static, so the object passed to Field.get is ignored and
                // the constant's int value is returned.
                int value = (int) opPostNotificationValue.get(Integer.class);
                if ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) != AppOpsManager.MODE_ALLOWED) {
                    hasUsageStatsPermission = false;
                }
            } catch (NoSuchFieldException e) {
                Logger.error("AppPermissionsUtil", "Error during reflection: ");
            } catch (NoSuchMethodException e) {
                Logger.error("AppPermissionsUtil", "Error during reflection: ");
            } catch (InvocationTargetException e) {
                Logger.error("AppPermissionsUtil", "Error during reflection: ");
            } catch (IllegalAccessException e) {
                Logger.error("AppPermissionsUtil", "Error during reflection: ");
            }
        }
        return hasUsageStatsPermission;
    }

    @Override
    public final void setPlanModeEnabled(PlanModeTypeEnum type, boolean isChecked) {
        // Roaming maps to the Roaming component, and every other type, Mobile included, maps to
        // Wifi.
        controller.syncSetPersistentNotificationState(
                type == PlanModeTypeEnum.Roaming ? PersistentNotificationComponentEnum.Roaming : PersistentNotificationComponentEnum.Wifi,
                isChecked);
    }

    @Override
    public final boolean isHistoricalEnabled() {
        // status_icon defaults to "1", so an unset value reads as enabled. A stored value that is
        // not an integer makes parseInt throw.
        return Integer.parseInt(controller.syncFetchPreference("status_icon", String.valueOf(1))) == 1;
    }

    @Override
    public final boolean supportsPlanMode(PlanModeTypeEnum type) {
        // A checkbox counts as on only when its preference is "1", and the default "0" is off.
        // Every type other than Roaming reads the wifi key.
        return  (type == PlanModeTypeEnum.Roaming)
                ? controller.syncFetchPreference("roam_check_box_state", "0").equals("1")
                : controller.syncFetchPreference("wifi_check_box_state", "0").equals("1");
    }

    @Override
    public final boolean hasData() {
        // notif_check_box_state also defaults to "1", so it reads as on until something stores
        // another value.
        return Integer.parseInt(controller.syncFetchPreference("notif_check_box_state", String.valueOf(1))) == 1;
    }

    @Override
    public final void onComplete(){
        notificationFragment.updateToggleStates();
        // Mobile has no row and is skipped; Roaming uses roamingRow and any other type uses
        // wifiRow.
        for (PlanModeTypeEnum type : PlanModeTypeEnum.values()) {
            if (type != PlanModeTypeEnum.Mobile) {
                View row = wifiRoamingFragment.wifiRow;
                if (type == PlanModeTypeEnum.Roaming) {
                    row = wifiRoamingFragment.roamingRow;
                }
                ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(wifiRoamingFragment.callback.supportsPlanMode(type));
            }
        }
        // The plan-mode section is made visible only after its checkboxes have been set from the
        // stored state.
        wifiRoamingFragment.rootView.setVisibility(View.VISIBLE);
        boolean alignedToMobile = alignmentFragment.wifiHost.isLoading();
        // The alignment options are only set the first time
        if (!alignmentFragment.initialized) {
            alignmentFragment.initialized = true;
            // The calendar radio is checked exactly when the plan-cycle radio is not.
            alignmentFragment.calendarRadio.setChecked(!alignedToMobile);
            alignmentFragment.planCycleRadio.setChecked(alignedToMobile);
        }
        // Rebuilds the data-limit dropdowns after the other sections, whatever the alignment
        // state.
        dataLimitFragment.initDropdowns();
    }

    @Override
    public final void onDialogDismissed(final AppDialog dialog) {
        super.onDialogDismissed(dialog);
        // Apart from the base handling, dismissal only logs, and only for the
        // persistent-notification dialog.
        if (dialog.getDialogType() == DialogType.PersistentNotificationDialog) {
            Logger.debug("SettingsActivity", "<--> onDialogDismissed");
        }
    }

    @Override
    public final void onDialogPositive(final AppDialog dialog) {
        // The positive button only refreshes the toggles and stores nothing, so the notification
        // stays enabled.
        if (dialog.getDialogType() == DialogType.PersistentNotificationDialog) {
            Logger.debug("SettingsActivity", "<--> onButtonTwoPressed: PersistentNotificationDialog(Enable)");
            notificationFragment.updateToggleStates();
        }
    }

    @Override
    public final void onDialogNegative(final AppDialog dialog) {
        // Dispatches on dialog type: the notification dialog disables the notification, and each
        // remove-data dialog persists its held interval. Other dialog types are ignored.
        if (dialog.getDialogType() == DialogType.PersistentNotificationDialog) {
            Logger.debug("SettingsActivity", "<--> onButtonOnePressed: PersistentNotificationDialog(Disable)");
            controller.syncSetPersistentNotificationState(PersistentNotificationComponentEnum.Notification, false);
            notificationFragment.updateToggleStates();
        } else if (dialog.getDialogType() == DialogType.RemoveHistoricalDataDialog) {
            Gson gson = new Gson();
            // Uses the interval and period stored by updateInterval and repeats the save steps of
            // its -1 branch.
            String jsonStr = gson.toJson(historicalUsageInterval);
            controller.syncUpdatePreference("historical_usage_data_limit", jsonStr);
            dataLimitFragment.dataLimitLabel = historicalPeriod;
            dataLimitFragment.initDropdowns();
        } else if (dialog.getDialogType() == DialogType.RemoveHourlyDataDialog) {
            Gson gson = new Gson();
            // Uses the interval and period stored by saveInterval and repeats the save steps of
            // its -1 branch.
            String jsonStr = gson.toJson(hourlyUsageInterval);
            controller.syncUpdatePreference("hourly_usage_data_limit", jsonStr);
            dataLimitFragment.hourlyLabel = hourlyPeriod;
            dataLimitFragment.initDropdowns();
        }
    }

}
