/*
 * Builds the shared-users section of a summary screen: setupViews finds the container, and
 * updateContent rebuilds it from summarySeries each time by grouping devices under their user's
 * display name, adding one card per user in name order with one row per device, then an invite
 * button. Each row shows the device's usage, name, how long ago it last updated and a progress bar
 * against its limit. Admin devices are placed first inside a card, and a card whose only device is
 * an admin goes to the top of the list.
 */
package app.dataplan.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.mdm.client.common.view.IcomoonIcon;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Fragment representing the Summary screen
 */
public class SharedUsersFragment extends SummaryGeneralUsageFragment {

    public LinearLayout sharedUserContainer;

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public final void setupViews(final View rootView) {
        super.setupViews(rootView);
        // May stay null if the layout lacks this view; updateContent then does only the superclass
        // work.
        sharedUserContainer = rootView.findViewById(R.id.shared_user_container);
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public final void updateContent() {
        super.updateContent();
        if (sharedUserContainer != null) {
            // Clear out the previous data
            sharedUserContainer.removeAllViews();

            // Make a copy of all devices
            final List<VelraNexDevice> allDevices = new ArrayList<>(summarySeries.deviceUsages.keySet());

            // Store all devices for each user.
            Map<String, List<VelraNexDevice>> devicesByUser = new HashMap<>();
            // Devices whose user has no display name are left out; devices are keyed by name, so
            // two users sharing a display name share one card.
            for (VelraNexDevice velraNexDevice : allDevices){
                final VelraNexUser aVelraNexUser = velraNexDevice.getVelraNexUser();
                final String userName = aVelraNexUser.getDisplayName();
                if (userName != null) {
                    if (devicesByUser.get(userName) == null) {
                        devicesByUser.put(userName, new ArrayList<>());
                    }
                    devicesByUser.get(userName).add(velraNexDevice);
                }
            }


            // Guaranteed to keep the list in user name order
            devicesByUser = new TreeMap<>(devicesByUser);

            // By user
            for (Map.Entry<String, List<VelraNexDevice>> userDevices : devicesByUser.entrySet()) {

                // Inflate the layout
                View sharedUserView = inflater.inflate(R.layout.summary_shared_user, sharedUserContainer, false);
                // Device rows go into this container inside the user's card; the cast assumes it
                // is a LinearLayout.
                ViewGroup deviceContainer = (LinearLayout) sharedUserView.findViewById(R.id.device_container);

                // Determine the biggest usage or limit over all devices
                long biggestUserUsage = 0;
                List<VelraNexDevice> devices = userDevices.getValue();
                for (VelraNexDevice device : new ArrayList<VelraNexDevice>(summarySeries.deviceUsages.keySet())) {
                    Long usage = (Long) summarySeries.deviceUsages.get(device);
                    Long limit = (Long) summarySeries.getDeviceLimits().get(device);
                    long biggestOfUsageLimit = Math.max(usage, limit);
                    if (biggestOfUsageLimit > biggestUserUsage) {
                        biggestUserUsage = biggestOfUsageLimit;
                    }
                }

                // For each of the users devices
                for (VelraNexDevice device : devices) {

                    // Get the usage and limit
                    long deviceUsage = (Long) summarySeries.deviceUsages.get(device);
                    // A limit of -1 means no limit; it decides whether the progress bar below is
                    // drawn.
                    long deviceLimit = (Long) summarySeries.getDeviceLimits().get(device);

                    // Inflate the layout for each device
                    View sharedUserRow = inflater.inflate(R.layout.summary_shared_user_row, deviceContainer, false);

                    // Selectors for the icons
                    IcomoonIcon iconData = (IcomoonIcon) sharedUserRow.findViewById(R.id.ic_mobile);
                    IcomoonIcon iconSetting = (IcomoonIcon) sharedUserRow.findViewById(R.id.ic_cog);

                    // Show the usage
                    final TextView usageTextView = sharedUserRow.findViewById(R.id.usage);
                    final TextView usageUnitTextView = sharedUserRow.findViewById(R.id.usageUnits);
                    showByteCount(deviceUsage, usageTextView, usageUnitTextView);

                    // Decorate
                    if (device.getIsAdmin()) {
                        // Admin devices get the mobile icon and a visible settings cog; other rows
                        // keep the layout's defaults.
                        iconData.setText(getString(R.string.ic_mobile));
                        iconSetting.setVisibility(View.VISIBLE);
                    }

                    // User's device
                    final TextView nameTextView = sharedUserRow.findViewById(R.id.device_name);
                    nameTextView.setText(device.getDeviceFullName());

                    // Show Last Usage Update
                    final TextView lastUpdateTextView = sharedUserRow.findViewById(R.id.last_updated_text_view);
                    Date lastUpdate = device.getLastUpdateTimestamp();
                    String amendedAgo = null;
                    if (lastUpdate == null) {
                        // No timestamp at all shows the never-updated caption instead of an age.
                        amendedAgo = resources.getString(R.string.VelraNex_Caption_Updated_Never);
                    } else {
                        // The age is now minus the last update; a timestamp in the future gives a
                        // negative age, which falls in the first bucket.
                        final long deviceAgeInMillis = System.currentTimeMillis() - lastUpdate.getTime();
                        // Buckets: under 2 minutes reads as one minute ago, under an hour as N
                        // minutes, under 2 hours as one hour, under a day as N hours, under 2 days
                        // as one day, else N days. N is the age divided by the unit and truncated,
                        // so 5 min 30 s shows 5 minutes and 49 hours shows 2 days.
                        if (deviceAgeInMillis < TimeUnit.MINUTES.toMillis(1) * 2) {
                            amendedAgo = resources.getString(R.string.VelraNex_Caption_Updated_1MinuteAgo);
                        } else if (deviceAgeInMillis < TimeUnit.HOURS.toMillis(1)) {
                            int minutesAgo = (int) (deviceAgeInMillis / TimeUnit.MINUTES.toMillis(1));
                            amendedAgo = resources.getString(R.string.VelraNex_Caption_Updated_NMinuteSAgo);
                            // The string resource is itself a format pattern; the count is
                            // formatted with %d first and passed in as a string argument.
                            amendedAgo = String.format(amendedAgo, String.format("%d", minutesAgo));
                        } else if (deviceAgeInMillis < TimeUnit.HOURS.toMillis(1) * 2) {
                            amendedAgo = resources.getString(R.string.VelraNex_Caption_Updated_1HourAgo);
                        } else if (deviceAgeInMillis < TimeUnit.DAYS.toMillis(1)) {
                            int hoursAgo = (int) (deviceAgeInMillis / TimeUnit.HOURS.toMillis(1));
                            amendedAgo = resources.getString(R.string.VelraNex_Caption_Updated_NHoursAgo);
                            amendedAgo = String.format(amendedAgo, String.format("%d", hoursAgo));
                        } else if (deviceAgeInMillis < TimeUnit.DAYS.toMillis(1) * 2) {
                            amendedAgo = resources.getString(R.string.VelraNex_Caption_Updated_1DayAgo);
                        } else {
                            int daysAgo = (int) (deviceAgeInMillis / TimeUnit.DAYS.toMillis(1));
                            amendedAgo = resources.getString(R.string.VelraNex_Caption_Updated_NDaysAgo);
                            amendedAgo = String.format(amendedAgo, String.format("%d", daysAgo));
                        }
                    }

                    if (amendedAgo != null) {
                        lastUpdateTextView.setText(amendedAgo);
                        lastUpdateTextView.setVisibility(View.VISIBLE);
                    } else {
                        lastUpdateTextView.setVisibility(View.GONE);
                    }

                    // Budget Progress
                    FrameLayout progressBarContainer = (FrameLayout) sharedUserRow.findViewById(R.id.progress_bar_container);
                    ProgressBar progressBar = (ProgressBar) sharedUserRow.findViewById(R.id.progress_bar_amount);

                    ProgressBar progressBarOverage = (ProgressBar) sharedUserRow.findViewById(R.id.progress_bar_amount_overage);

                    // Render the progress bar only if usage data is available, ie if the limit isn't "none"
                    if (deviceLimit != -1) {
                        // Budget overage percentage
                        int progressPercent = 0;
                        // At or over the limit the bar shows the limit's share of usage and the
                        // overage bar appears: usage 150, limit 100 gives 100 - 50/150*100 =
                        // 66.67, cast to 66. Under the limit it shows usage as a percent of the
                        // limit: 40 of 100 gives 40.
                        if (deviceUsage >= deviceLimit) {
                            // Budget overage mode
                            progressPercent = (int) (100 - (deviceUsage - deviceLimit) * 1.f / deviceUsage * 100.f);
                            progressBarOverage.setVisibility(View.VISIBLE);
                        } else {
                            // Budget usage
                            progressPercent = (int) ((deviceUsage * 1.f / deviceLimit) * 100.f);
                            progressBarOverage.setVisibility(View.GONE);
                        }

                        // Clips the bars to the container's outline shape.
                        progressBarContainer.setClipToOutline(true);

                        progressBar.setProgress(progressPercent);
                    }

                    // Hide components if needed
                    if (deviceLimit == -1) {
                        // With no limit the whole progress area is hidden.
                        progressBarContainer.setVisibility(View.GONE);
                    }

                    if (device.getIsAdmin()) {
                        // Index 0 puts admin rows ahead of the user's other devices; with several
                        // admin devices, the last one added ends up first.
                        deviceContainer.addView(sharedUserRow, 0);
                    } else {
                        deviceContainer.addView(sharedUserRow);
                    }
                }

                // Only a one-device user whose device is an admin moves to the top; multi-device
                // cards keep name order even with an admin device.
                if (userDevices.getValue().size() == 1) {
                    if (userDevices.getValue().get(0).getIsAdmin()) {
                        sharedUserContainer.addView(sharedUserView, 0);
                    } else {
                        sharedUserContainer.addView(sharedUserView);
                    }
                } else {
                    sharedUserContainer.addView(sharedUserView);
                }
            }

            // Now allow this user to invite other members if required
            SummaryActivity summaryActivity = (SummaryActivity)getActivity();
            // Skipped when the fragment has no activity; the cast requires the host to be a
            // SummaryActivity.
            if (summaryActivity != null) {
                // The user comes from the device the controller returns; with no user no invite is
                // offered.
                VelraNexUser thisUser = summaryActivity.getController().syncFetchVelraNexDevice().getVelraNexUser();
                if (thisUser != null) {
                    final VelraNexGroup velraNexGroup = thisUser.getVelraNexGroup();
                    // Only an unexpired PIN gets an invite button, which shares it through
                    // GroupPinClickListener.
                    if (!velraNexGroup.getHasPinExpired()) {
                        final View inviteOtherMembersView = inflater.inflate(R.layout.summary_invite_other_members, sharedUserContainer, false);
                        final CustomTypeFaceButton inviteButton = (CustomTypeFaceButton) inviteOtherMembersView.findViewById(R.id.invite_container);

                        // Invite by PIN
                        inviteButton.setOnClickListener(new GroupPinClickListener(velraNexGroup));

                        // Added after all user cards, so the invite button ends the list.
                        sharedUserContainer.addView(inviteOtherMembersView);
                    }
                }
            }
        }
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public final int getLayoutResId() {
        return R.layout.summary_shared;
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public final boolean hasDataSummary() {
        return true;
    }
}
