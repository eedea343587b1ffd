/*
 * Mobile-data summary screen: setupViews adds a child SummaryUsageStatsFragment, labels the
 * configure button and appends a usage-permission banner, and updateContent refreshes the stats
 * child, text colours and a recent-apps child. usagePermissionNeeded is read from the host
 * activity in onCreate, re-read from summaryHost in onResume whenever permissionChecked is false,
 * and decides both the banner and whether the recent-apps child exists. setupViews must run before
 * updateContent, updatePermissionBanner or showMonthlyUsageOnly, since they use the button and
 * banner views it creates.
 */
package app.dataplan.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsTracker;
import app.hibernation.Logger;
import app.plan.view.UsageSummaryState;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.UapGateActivity;
import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import javax.inject.Inject;

/**
 * Fragment representing the Summary screen
 */
public class SummaryMobileFragment extends SummaryMobileFragmentBase implements UsageSummaryState {
    /**
     * The fragment that contains SummaryUsageStats
     */
    public SummaryUsageStatsFragment summaryStatsFragment;

    /**
     * The fragment that contains the list of apps with recent usage
     */
    public RecentAppsFragment recentAppsFragment;

    /**
     * When set, the usage permission banner is shown and the recent apps section is removed
     */
    public boolean usagePermissionNeeded = false;

    public boolean permissionChecked = false;

    public CustomTypeFaceButton configureButton;

    public ViewGroup permissionBanner;

    @Inject
    public AnalyticsTracker analytics;

    
    @Override
    public final int getLayoutResId() {
        return R.layout.summary_mobile;
    }

    
    @Override
    public final void setupViews(final View rootView) {
        super.setupViews(rootView);

        configureButton = rootView.findViewById(R.id.configure_button);

        // Create the summary stats fragment
        summaryStatsFragment = new SummaryUsageStatsFragment();

        // Place the summary stats fragment in its container
        final FragmentManager supportFragmentManager = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.summary_stats_container, summaryStatsFragment);
        fragmentTransaction.commit();
        // Set right after commit, which runs asynchronously, so the child already has its state
        // link when it is attached.
        summaryStatsFragment.state = this;

        // Check the current configuration and update the button text accordingly
        final boolean usageCurrentlyConfigured = getActivity() instanceof UsageViewBaseActivity;

        String buttonText;
        // Only a UsageViewBaseActivity host picks between the roaming Configure label and the
        // set-or-join label; any other host gets the onboarding set-plan label.
        if (usageCurrentlyConfigured) {
            buttonText = (planMode == PlanModeTypeEnum.Roaming) ? resources.getString(R.string.Summary_Plan_Button_Configure) : resources.getString(R.string.Summary_Plan_Button_SetOrJoinPlan);
        } else {
            buttonText = resources.getString(R.string.OnBoarding_SetMobilePlan);
        }
        configureButton.setText(buttonText);

        ViewGroup summaryRoot = rootView.findViewById(R.id.summary_root);
        // Inflated against summaryRoot for its layout params but added explicitly, so the banner
        // sits after the existing children.
        permissionBanner = (ViewGroup) inflater.inflate(R.layout.summary_usage_permission_variant_1, summaryRoot, false);
        summaryRoot.addView(permissionBanner);
    }

    public final void updatePermissionBanner() {
        if (usagePermissionNeeded) {
            permissionBanner.setVisibility(View.VISIBLE);
            // The listener is set again on every visible update; tapping logs an analytics event
            // and opens UapGateActivity from the host.
            permissionBanner.setOnClickListener(v -> {
                analytics.logEvent(FirebaseEventsEnum.EVENT_TAP_USAGE_PERMISSION_BUTTON_SUMMARY);
                UapGateActivity.launch(SummaryMobileFragment.this.getActivity());
            });
        } else {
            permissionBanner.setVisibility(View.GONE);
        }
        // Independent of the banner: the configure button shows only when status is 5.
        configureButton.setVisibility(status == 5 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof UsageViewBaseActivity) {
            // Another host, such as the one setupViews allows for, leaves the flag false.
            usagePermissionNeeded = ((UsageViewBaseActivity) getActivity()).usagePermissionNeeded;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // reset flag to check again
        permissionChecked = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!permissionChecked) {
            // Re-reads the flag from summaryHost, overriding the value onCreate took from the host
            // activity.
            usagePermissionNeeded = summaryHost.isUsagePermissionNeeded();
            updatePermissionBanner();
            permissionChecked = true;
        }

        // Now that we have a fragment let them know of their callback again
        if (summaryStatsFragment != null) {
            summaryStatsFragment.state = this;
        }
    }
    
    @Override
    public final void updateContent() {

        super.updateContent();
        
        // Update the today's usage and forecast usage
        if (summaryStatsFragment != null && summaryStatsFragment.isAdded()){
            // Guarded by isAdded so a child whose transaction has not run yet is not touched.
            summaryStatsFragment.updateTodaysUsage();
            summaryStatsFragment.updateBudgetView();
            summaryStatsFragment.updateForecastUsage();
        }

        // Hide the configure button
        configureButton.setVisibility(View.GONE);

        // Make sure the text colour is correct
        remainingUsageDescription.setTextColor(remainingUsageTextColor);
        remainingUsage.setTextColor(remainingUsageTextColor);
        remainingUsageUnits.setTextColor(remainingUsageTextColor);

        // An unlimited plan marks the stats child unlimited and redraws today's usage and budget
        // after the normal refresh.
        if (unlimited && summaryStatsFragment.isAdded()) {
            summaryStatsFragment.unlimitedBudget = true;
            summaryStatsFragment.updateTodaysUsage();
            summaryStatsFragment.updateBudgetView();
        }

        // Statuses 0, 1 and 5 hide the daily budget container; any other status makes the stats
        // root visible again, undoing showMonthlyUsageOnly.
        if (status == 0 || status == 1 || status == 5) {
            // Hide the daily trend
            if (summaryStatsFragment.isAdded()){
                summaryStatsFragment.dailyBudgetContainer.setVisibility(View.GONE);
            }
        } else {
            if (summaryStatsFragment.isAdded()){
                summaryStatsFragment.summaryRoot.setVisibility(View.VISIBLE);
            }
        }

        if (!usagePermissionNeeded) {
            // Created once and reused on later updates; each update passes summarySeries to it.
            if (recentAppsFragment == null) {
                // Show the recent apps usage section
                recentAppsFragment = new RecentAppsFragment();

                final FragmentManager supportFragmentManager = getChildFragmentManager();
                final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.recent_apps_container, recentAppsFragment);
                fragmentTransaction.commit();
            }

            recentAppsFragment.showSummary(summarySeries);
        } else if (recentAppsFragment != null) {
            // Remove the recent apps section
            final FragmentManager supportFragmentManager = getChildFragmentManager();
            final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            // When the permission becomes needed, the child is removed and the reference cleared,
            // so a later grant creates a new one.
            fragmentTransaction.remove(recentAppsFragment);
            fragmentTransaction.commit();
            recentAppsFragment = null;
        }

        // Runs last so it decides the configure button after the hide above: the button ends
        // visible only when status is 5.
        updatePermissionBanner();
    }

    @Override
    public final void showMonthlyUsageOnly(){
        super.showMonthlyUsageOnly();

        // Hide the summary stats and show the configure button
        if (summaryStatsFragment != null && summaryStatsFragment.isAdded()) {
            summaryStatsFragment.summaryRoot.setVisibility(View.GONE);
        }

        configureButton.setVisibility(View.VISIBLE);
        // Hides the stats and shows the configure button wired to missingDataClickListener; a
        // later updateContent hides it again unless status is 5.
        configureButton.setOnClickListener(missingDataClickListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean hasDataSummary() {
        return false;
    }

    /**
     * Only the Data type is handled, returning cycleLength; any other type is logged and yields 0.
     */
    public final long getUsage(final UsageCategoryEnum type) {
        long usage = 0;

        switch (type) {

            case Data: {
                usage = cycleLength;
                break;
            }

            default: {
                Logger.log("SummaryMobile", "Unknown type: " + type.name());
                break;
            }
        }

        return usage;
    }
}
