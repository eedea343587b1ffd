/*
 * Builds the background settings screen and keeps its rows' views in fields so updateToggleStates
 * can refresh them later. Below API 26 it shows two checkbox rows, a persistent notification
 * toggle and a status bar icon toggle that depends on it, and both report changes to the host
 * through HistoricalUsageView. From API 26 it shows one row whose title says whether notifications
 * are on and which opens the system notification settings. A battery optimization switch row is
 * built in either case and wired to the system battery settings. The root view is inflated
 * invisible, and updateToggleStates makes it visible after re-reading every state.
 */
package app.dataplan.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;
import app.plan.view.HistoricalUsageView;
import app.utils.RowViewFactory;
import androidx.core.app.NotificationManagerCompat;

public class BackgroundSettingsFragment extends BaseSettingsFragment {

    @Nullable
    public View rootView;

    public LayoutInflater inflater;
    @Nullable
    public FragmentActivity activity;
    @Nullable
    public View persistentNotificationRow;

    @Nullable
    public TextView persistentNotificationTitle;

    @Nullable
    public TextView persistentNotificationDescription;
    @Nullable
    public CheckBox persistentNotificationCheckBox;

    @Nullable
    public View statusBarIconRow;

    @Nullable
    public TextView statusBarIconDescription;
    @Nullable
    public CheckBox statusBarIconCheckBox;
    @Nullable
    public Switch batteryOptimizationSwitch;

    /**
     * The host activity as HistoricalUsageView, set in onAttach; the pre-26 row listeners and
     * updateToggleStates read states from it and report changes to it.
     */
    @Nullable
    public HistoricalUsageView callback;


    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        try {
            callback = (HistoricalUsageView) context;
        } catch (ClassCastException e) {
            // callback stays null when the host does not implement it
        }
    }

    @Override
    public final View onCreateView(
            final @NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        activity = getActivity();
        rootView = this.inflater.inflate(R.layout.linear_layout_vertical, container, false);

        // Hidden until updateToggleStates has filled in the current states, so default checkbox
        // values are not shown before the real ones.
        rootView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resources = getResources();
        LinearLayout rootContainer = rootView.findViewById(R.id.root);
        View headerView =
                RowViewFactory.inflateHeaderRow(activity, R.string.Settings_Header_General, inflater, rootContainer);
        headerView.findViewById(R.id.header_line).setVisibility(View.GONE);

        rootContainer.addView(headerView);

        // Notification channels exist only from API 26 (O); below that the app shows its own
        // on/off toggles, and from 26 on the user manages the channel in system settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // api < 26
            persistentNotificationRow = RowViewFactory.inflateCheckboxRow(
                    activity, R.string.Settings_Toggle_PersistentNotification, R.string.Settings_Toggle_Subtitle_ImprovesAccuracy,
                    inflater);
            persistentNotificationDescription = persistentNotificationRow.findViewById(R.id.description);
            persistentNotificationCheckBox = persistentNotificationRow.findViewById(com.appsflyer.R.id.checkbox);
            rootContainer.addView(persistentNotificationRow);
            persistentNotificationRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The whole row takes the click, not just the checkbox, so the checkbox is
                    // flipped by hand. The status bar row is then enabled only while the
                    // persistent notification is checked, and the host gets the new state.
                    persistentNotificationCheckBox.setChecked(!persistentNotificationCheckBox.isChecked());
                    updateStatusBarIconEnabled(persistentNotificationCheckBox.isChecked());
                    callback.setVisible(persistentNotificationCheckBox.isChecked());
                }
            });

            statusBarIconRow = RowViewFactory.inflateCheckboxRow(
                    activity, R.string.Settings_Toggle_StatusBarIcon, R.string.Settings_Toggle_Subtitle_ShowStatusBarIcon,
                    inflater);
            statusBarIconCheckBox = statusBarIconRow.findViewById(com.appsflyer.R.id.checkbox);
            statusBarIconDescription = statusBarIconRow.findViewById(R.id.description);
            rootContainer.addView(statusBarIconRow);
            statusBarIconRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    statusBarIconCheckBox.setChecked(!statusBarIconCheckBox.isChecked());
                    // Toggling the status bar icon reports the new checked state to the host
                    // through setBusy.
                    callback.setBusy(statusBarIconCheckBox.isChecked());
                }
            });
        } else { // api >= 26
            // This local string shadows the TextView field of the same name, and that field stays
            // null on this path.
            final String persistentNotificationDescription =
                    (activity.getString(R.string.Settings_PersistentNotification_Description));
            persistentNotificationRow = RowViewFactory.inflateRow(
                    buildPersistentNotificationTitle(), persistentNotificationDescription, R.layout.row_text,
                    inflater);
            persistentNotificationRow.findViewById(com.appsflyer.R.id.icon).setVisibility(View.GONE);
            persistentNotificationTitle = persistentNotificationRow.findViewById(com.appsflyer.R.id.title);
            rootContainer.addView(persistentNotificationRow);
            // Opens the system notification settings page for this app; the action string is that
            // of Settings.ACTION_APP_NOTIFICATION_SETTINGS, and EXTRA_APP_PACKAGE selects the app.
            persistentNotificationRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    startActivity(intent);
                }
            });
        }

        // Battery optimization settings
        final View batteryOptimizationRow = RowViewFactory.inflateRow(
                requireContext().getResources().getString(R.string.Settings_BatteryOptimizations_Title),
                requireContext().getResources().getString(R.string.Settings_BatteryOptimizations_Description),
                R.layout.row_switch, inflater
        );

        batteryOptimizationSwitch = batteryOptimizationRow.findViewById(R.id.switch_on_off);
        // The switch starts from the system's current exemption state, not from a stored
        // preference.
        batteryOptimizationSwitch.setChecked(BatteryOptimizer.isIgnoringBatteryOptimizations(requireContext()));
        batteryOptimizationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // By the time onClick runs, the switch has already toggled, so isChecked is the
                // state the user asked for. The switch is not reverted here; updateToggleStates
                // later re-reads the real state into it.
                final boolean isChecked = ((CompoundButton) view).isChecked();

                if (isChecked) {
                    // Turning it on asks the system to exempt the app if it is not yet exempt; if
                    // it already is, only a toast is shown.
                    if (!BatteryOptimizer.isIgnoringBatteryOptimizations(requireContext()))
                        BatteryOptimizer.requestIgnoreBatteryOptimizations(requireContext());
                    else
                        Toast.makeText(requireContext(), "Already allowed to run in the background.", Toast.LENGTH_SHORT).show();
                } else {
                    if (BatteryOptimizer.isIgnoringBatteryOptimizations(requireContext())) {
                        // Turning it off while the app is exempt opens the system battery
                        // optimization settings list, where the exemption can be changed; if the
                        // app is already not exempt, only a toast appears.
                        final Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        requireContext().startActivity(intent);
                    } else {
                        Toast.makeText(requireContext(), "Already prohibited to run in the background.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Formats the On or Off text into titleText. The result is On only when app notifications are
     * enabled and, from API 26, a NotificationManager exists and the persistent channel's importance is
     * not IMPORTANCE_NONE. Below 26 it equals appNotificationsEnabled.
     */
    public final String buildPersistentNotificationTitle() {
        final String onText = activity.getString(R.string.Settings_PersistentNotification_O_On);
        final String offText =
                activity.getString(R.string.Settings_PersistentNotification_O_Off);
        final String titleText =
                (activity.getString(R.string.Settings_PersistentNotification_O_Title));

        boolean notificationsEnabled = true;
        final boolean appNotificationsEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        // Example: with notifications enabled on API 28 and the channel importance at
        // IMPORTANCE_NONE, the result is Off. With notifications disabled at any API level, this
        // branch is skipped and the else gives Off.
        if (appNotificationsEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Off when the manager is missing or its importance is none
            if (notificationManager == null
                    || notificationManager.getNotificationChannel("persistent.notification.channel").getImportance() == NotificationManager.IMPORTANCE_NONE) {
                notificationsEnabled = false;
            }
        } else {
            notificationsEnabled = appNotificationsEnabled;
        }
        // titleText is used as a format string, and onText or offText fills its placeholder.
        return String.format(titleText, notificationsEnabled ? onText : offText);
    }

    /**
     * Re-reads every state and shows the screen; it uses the views built in onViewCreated, so it
     * must run after that method. Below API 26 the status bar row is enabled only when the
     * persistent box is checked and callback.isEmpty() is true. For example, a checked box with
     * isEmpty false leaves that row disabled and dimmed.
     */
    public final void updateToggleStates() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            persistentNotificationCheckBox.setChecked(callback.hasData());
            statusBarIconCheckBox.setChecked(callback.isHistoricalEnabled());

            final boolean isEnabled = callback.isEmpty();

            updateStatusBarIconEnabled(persistentNotificationCheckBox.isChecked() && isEnabled);
            // The persistent row's enabled flag and alpha follow isEmpty alone, whatever its
            // checkbox shows.
            persistentNotificationRow.setEnabled(isEnabled);
            statusBarIconRow.setEnabled(persistentNotificationCheckBox.isChecked() && isEnabled);

            final LinearLayout persistentNotificationRoot = persistentNotificationRow.findViewById(R.id.root);
            if (isEnabled) {
                persistentNotificationRoot.setAlpha(1.0f);

                persistentNotificationDescription.setText(
                        getString(R.string.Settings_Toggle_Subtitle_ImprovesAccuracy));
                statusBarIconDescription.setText(
                        getString(R.string.Settings_Toggle_Subtitle_ShowStatusBarIcon));
            } else {
                // The row is dimmed to a quarter opacity, and both descriptions switch to the
                // Settings_EnableAppNotifications text.
                persistentNotificationRoot.setAlpha(0.25f);
                persistentNotificationDescription.setText(
                        R.string.Settings_EnableAppNotifications);
                statusBarIconDescription.setText(
                        R.string.Settings_EnableAppNotifications);
            }
        } else {
            // From API 26 only the On/Off title is refreshed, since the checkbox rows and their
            // fields are not built on that path.
            persistentNotificationTitle.setText(
                    buildPersistentNotificationTitle());
        }

        batteryOptimizationSwitch.setChecked(
                BatteryOptimizer.isIgnoringBatteryOptimizations(requireContext())
        );

        // This is the only place here that makes the root visible after onCreateView hid it.
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Enables or disables the status bar icon row, its description and its checkbox together, and
     * dims the row to 0.25 alpha when disabled. It works only below API 26, where statusBarIconRow
     * is built.
     */
    public final void updateStatusBarIconEnabled(final boolean showPersistentNotificationValue) {
        statusBarIconRow.findViewById(R.id.description).setEnabled(showPersistentNotificationValue);
        statusBarIconCheckBox.setEnabled(showPersistentNotificationValue);
        statusBarIconRow.setEnabled(showPersistentNotificationValue);
        if (!showPersistentNotificationValue) {
            statusBarIconRow.setAlpha(0.25f);
        } else {
            statusBarIconRow.setAlpha(1.0f);
        }
    }

}
