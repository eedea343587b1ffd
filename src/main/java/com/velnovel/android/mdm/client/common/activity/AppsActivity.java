/*
 * Shows per-app data usage for the current period as a list, with zero-rated apps placed ahead of
 * the rest, plus a free-usage link that opens a zero-rating screen. onCreate sets the inherited
 * display flags and adds the list fragment hidden, and onComplete shows it and chooses nextIntent.
 * requestUsageForPlan issues two async fetches for a non-shared Data plan and records both request
 * ids against the plan in pendingResponses. refreshUsageSeries rebuilds two UsageTotals from the
 * visible series through accumulateUsage, then sorts and reverses them and feeds AppUsageAdapter.
 * onResume restarts the activity when usagePermissionNeeded changes during super.onResume.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dataplan.ui.AppsListFragment;
import app.dataplan.ui.UsagePermissionFragment;
import app.phoenix.NavigationDrawer;
import app.ui.planner.AppUsageAdapter;
import app.usagestats.UsageAccessWatcher;
import app.utils.UsageAccessUtil;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.AppSeries;
import com.velnovel.android.mdm.client.common.data.UsageStat;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.client.common.interfaces.IUsageStat;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.ZeroRatedAppRule;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;
import com.velnovel.android.mdm.service.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import plans.Plan;

public class AppsActivity extends MenuUsageActivity implements AppUsageAdapter.FreeUsageListener {

    /**
     * Accumulator for one usage category. statsByPackage merges stats by package name, totalUsage
     * sums every incoming stat, and maxUsage holds the largest merged per-package total.
     * refreshUsageSeries resets all three before each rebuild.
     */
    public final class UsageTotals {
        public final HashMap<String, IUsageStat> statsByPackage = new HashMap<String, IUsageStat>();
        public long maxUsage = 0L;
        public long totalUsage = 0L;
    }

    public AppsListFragment appsFragment;
    /**
     * Built from normalTotals in refreshUsageSeries, sorted, and reversed in place only when there
     * is usage to show.
     */
    public ArrayList<IUsageStat> normalStats;
    public ArrayList<IUsageStat> zeroRatedStats;
    public UsageTotals normalTotals;
    public UsageTotals zeroRatedTotals;
    /**
     * Stays null until onComplete runs, so onFreeUsageClick does nothing before then.
     */
    public Intent nextIntent;
    /**
     * Started on every onResume, but stopped in onPause only when the activity is finishing.
     */
    public UsageAccessWatcher screenTracker;
    public NavigationDrawer toolbarHelper;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer);

        // Inflated with no parent and inserted as the first child of content_container, so later
        // children of that container draw over it.
        View base = getLayoutInflater().inflate(R.layout.phone_layout_standard, null);

        ViewGroup vg = (ViewGroup) findViewById(R.id.content_container);

        vg.addView(base, 0);

        toolbarHelper = new NavigationDrawer(this, R.string.Title_Apps);

        toolbarHelper.setDrawerEnabled(true);

        // Inherited flags that configure the base usage screen. showPerAppUsage is later passed
        // into each fetch in requestUsageForPlan.
        timelineEnabled = true;
        usageFragmentEnabled = true;
        legendEnabled = true;
        dateRangeChanged = true;
        progressBarEnabled = true;
        showPerAppUsage = false;
        multiSeriesMode = true;

        // createUsageSeries and requestUsageForPlan both read this category. onComplete sets it to
        // Data again.
        usageCategory = UsageCategoryEnum.Data;
        appsFragment = new AppsListFragment();
        // showFragment attaches the list, and a separate committed transaction hides it right
        // away. onComplete shows it later.
        showFragment(appsFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(appsFragment);
        fragmentTransaction.commit();

        // Created once here. refreshUsageSeries clears and reuses them rather than creating new
        // ones.
        normalTotals = new UsageTotals();
        zeroRatedTotals = new UsageTotals();

        // When usagePermissionNeeded is set, the permission fragment is shown and the usage fragment
        // and timeline are turned off. refreshUsageSeries fills the list only when the flag is
        // false.
        if (usagePermissionNeeded)
        {
            showFragment(new UsagePermissionFragment());
            usageFragmentEnabled = false;
            timelineEnabled = false;
        }

        screenTracker = new UsageAccessWatcher(this, getClass().getName());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Runs only when the activity is destroyed without finishing, for example when it is
        // recreated for a configuration change.
        if (!isFinishing())
        {
            storeOrientationStartDate();
        }
    }


    @Override
    public final void onPause() {
        super.onPause();

        // An ordinary pause keeps the watcher running, and onResume calls startWatching again.
        if (isFinishing()) {
            screenTracker.stopWatching();
        }
    }

    @Override
    public final void onResume() {

        // Read before super.onResume, which may update usagePermissionNeeded. If the flag changed, the
        // activity restarts so onCreate builds the layout that matches the new value.
        boolean oldPerm = usagePermissionNeeded;

        super.onResume();

        if (oldPerm != usagePermissionNeeded) {
            // Relaunches with the same intent and finishes this instance. The lines below still
            // run on the finishing instance.
            startActivity(getIntent());
            finish();
        }

        screenTracker.startWatching();

        toolbarHelper.refreshMenu();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // Returns true whatever super returns, so the menu is always shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }


    /**
     * Merges each stat into totals under its package name. Example: two stats for one package with
     * ingress 100 and egress 50, then ingress 30 and egress 20. The first is copied into a new
     * UsageStat. The second raises it to ingress 130 and egress 70. addUsage is called on each
     * step with that stat's ingress plus egress, tagged with planModeType.
     */
    public final void accumulateUsage(List<IUsageStat> usageStats, UsageTotals totals, PlanModeTypeEnum planModeType) {
        for (IUsageStat stat : usageStats) {
            String appName = stat.getApp().getPackageName();

            // The untracked bucket is renamed on the incoming stat's own app object and stored
            // under "OS Services", so it merges with any entry already held under that key.
            if ("Android Untracked Usages".equals(appName)) {
                stat.getApp().setPackageName("OS Services");
                stat.getApp().setDisplayName(ResourceUtil.getStringByName(currentActivity, "AppName_OSServices"));
                appName = "OS Services";
            }

            IUsageStat total = totals.statsByPackage.get(appName);

            if (total == null) {
                total = new UsageStat(stat);
                totals.statsByPackage.put(appName, total);
            } else {
                total.setIngressUsage(total.getIngressUsage() + stat.getIngressUsage());
                total.setEgressUsage(total.getEgressUsage() + stat.getEgressUsage());
            }

            total.addUsage(planModeType, stat.getIngressUsage() + stat.getEgressUsage());

            // totalUsage adds each raw stat, while maxUsage compares the merged per-package total.
            // So maxUsage is the largest app's total, not the largest single stat.
            totals.totalUsage += stat.getTotalUsage();
            totals.maxUsage = Math.max(totals.maxUsage, total.getTotalUsage());
        }
    }

    @Override
    public final void requestUsageForPlan(Plan plan) {
        // non-shared data plans also fetch their zero-rated and non-zero-rated usage separately
        if (!plan.getIsShared() && usageCategory == UsageCategoryEnum.Data) {
            // Only non-shared plans in the Data category are fetched here. Other plans issue no
            // request from this method.
            long startTime = getPeriodStartDate().getTime();
            long endTime = getPeriodEndDate().getTime();
            PlanConfig config = (PlanConfig) plan;
            String zeroRatedRequest = controller.asyncFetchUsageWithInterval(startTime, endTime, Collections.singletonList(config),
                    usageCategory, UsageFilterEnum.ZeroRatedOnly, showPerAppUsage, false,
                    getDefaultIntervalType(), getPlanStartDate());
            String nonZeroRatedRequest = controller.asyncFetchUsageWithInterval(getPeriodStartDate().getTime(), getPeriodEndDate().getTime(),
                    Collections.singletonList(config), usageCategory,
                    UsageFilterEnum.NonZeroRatedWithUsagePermission, showPerAppUsage, false,
                    getDefaultIntervalType(), getPlanStartDate());
            // Both request ids map to the same plan, so each of the two replies can be matched
            // back to it.
            pendingResponses.put(zeroRatedRequest, plan);
            pendingResponses.put(nonZeroRatedRequest, plan);
        }
    }

    @Override
    public final void refreshUsageSeries() {

        // When the database check fails, everything down to setLoading(false) is skipped. Loading
        // still ends and the legend is still enabled.
        if (controller.syncCheckDatabaseConnection()) {
            super.refreshUsageSeries();

            if (usageFragmentEnabled) {
                showLegendFragment();
                legendFragment.updateLegend();
            }

            // Both accumulators are cleared so that a repeated refresh does not add to the
            // previous results.
            normalTotals.statsByPackage.clear();
            normalTotals.maxUsage = 0L;
            normalTotals.totalUsage = 0L;

            zeroRatedTotals.statsByPackage.clear();
            zeroRatedTotals.maxUsage = 0L;
            zeroRatedTotals.totalUsage = 0L;

            List<IUsageSeries> series = getUsageSeries();

            for (IUsageSeries s : series) {
                if (!s.getIsVisible()) {
                    continue;
                }

                // Data splits each series into non-zero-rated and zero-rated buckets. Any other
                // category puts all of its usage into normalTotals and leaves zeroRatedTotals
                // empty.
                if (usageCategory == UsageCategoryEnum.Data)  // treat Data category specially
                {
                    accumulateUsage(s.getUsageStats(UsageFilterEnum.NonZeroRatedWithUsagePermission), normalTotals, s.getPlanModeType());
                    accumulateUsage(s.getUsageStats(UsageFilterEnum.ZeroRatedOnly), zeroRatedTotals, s.getPlanModeType());
                } else {
                    accumulateUsage(s.getUsageStats(UsageFilterEnum.All), normalTotals, s.getPlanModeType());
                }
            }

            normalStats = new ArrayList<IUsageStat>(normalTotals.statsByPackage.values());
            zeroRatedStats = new ArrayList<IUsageStat>(zeroRatedTotals.statsByPackage.values());

            // Sorted by IUsageStat's natural order, then reversed below before display, but only
            // when there is usage.
            Collections.sort(normalStats);
            Collections.sort(zeroRatedStats);

            if (!usagePermissionNeeded) {
                // Incomplete onboarding short-circuits the fetch. Otherwise, at least
                // one Mobile plan config must exist, or get(0) throws.
                boolean planNotConfigured = !isOnboardingComplete()
                        || !controller.syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getIsConfigured();

                // Both the lists and the maxima must show usage. Example: a single zero-rated app
                // whose total is 0 leaves the lists non-empty, but the sum of the maxima is 0, so
                // hasUsage is false and noUsageView is shown.
                boolean hasUsage = (normalStats != null && normalStats.size() > 0
                        || zeroRatedStats != null && zeroRatedStats.size() > 0)
                        && normalTotals.maxUsage + zeroRatedTotals.maxUsage > 0L;

                if (hasUsage) {
                    Collections.reverse(normalStats);
                    Collections.reverse(zeroRatedStats);

                    // zero-rated apps are listed first
                    ArrayList<IUsageStat> combined = new ArrayList<IUsageStat>(zeroRatedStats);
                    combined.addAll(normalStats);

                    AppUsageAdapter adapter = appsFragment.adapter;
                    // The first refresh builds the adapter. Later refreshes update its fields and
                    // contents in place.
                    if (adapter == null) {
                        // The host activity is cast to FreeUsageListener. When the host is this
                        // activity, link taps reach onFreeUsageClick.
                        appsFragment.adapter = new AppUsageAdapter(appsFragment.getActivity(),
                                (AppUsageAdapter.FreeUsageListener) appsFragment.getActivity(), combined,
                                zeroRatedTotals.totalUsage + normalTotals.totalUsage,
                                zeroRatedTotals.maxUsage + normalTotals.maxUsage,
                                zeroRatedStats.size(), planNotConfigured);
                        appsFragment.listView.setAdapter(appsFragment.adapter);
                    } else {
                        adapter.clear();
                        adapter.totalUsage = normalTotals.maxUsage + zeroRatedTotals.maxUsage;
                        adapter.grandTotal = normalTotals.totalUsage + zeroRatedTotals.totalUsage;
                        // The free-usage link is hidden when onboarding is incomplete or the first
                        // Mobile plan is not configured.
                        adapter.freeUsageLinkHidden = planNotConfigured;
                        int zeroRatedCount = zeroRatedStats.size();
                        // Example: 3 zero-rated and 5 regular apps turn headers on, with the
                        // regular header at position 3. With no zero-rated apps there are no
                        // headers and the position is 0.
                        if (zeroRatedCount > 0) {
                            adapter.hasHeaders = true;
                            adapter.regularHeaderPosition = zeroRatedCount;
                        } else {
                            adapter.hasHeaders = false;
                            adapter.regularHeaderPosition = 0;
                        }
                        appsFragment.adapter.addAll(combined);
                    }

                    appsFragment.adapter.notifyDataSetChanged();
                }

                // Visibility is set even when there is no usage, so a list that has emptied is
                // hidden and the no-usage view appears.
                appsFragment.listView.setVisibility(hasUsage ? View.VISIBLE : View.GONE);
                appsFragment.noUsageView.setVisibility(hasUsage ? View.GONE : View.VISIBLE);
            }
        }

        // Runs whether or not the database check passed.
        setLoading(false);

        if (usageFragmentEnabled) {
            showLegendFragment();
            legendFragment.legendEnabled = true;
        }
    }

    @Override
    public final void onComplete() {
        // Reveals the list that onCreate added hidden.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(appsFragment);
        fragmentTransaction.commit();

        usageCategory = UsageCategoryEnum.Data;

        Intent intent = null;
        PlanModeTypeEnum planModeType = null;
        int numRules = 0;
        int numAppRules = 0;
        int numTimeRules = 0;
        // Counts Mobile and Roaming plans that have zero-rated app rules, time slots, or either
        // one. These counts choose the screen that the free-usage link opens.
        List<PlanConfig> planConfigs = controller.syncFetchAllPlans();
        List<ZeroRatedAppRule> appRules;
        List<ZeroRatedTimeSlot> timeSlots;
        boolean hasAppRules, hasTimeSlots;

        if (planConfigs.size() > 0) {
            for (PlanConfig config : planConfigs) {
                switch (config.getPlanModeType()) {
                    case Mobile:
                    case Roaming:
                        appRules = controller.syncFetchZeroRatedAppRulesForPlanConfig(config);
                        timeSlots = controller.syncFetchZeroRatedTimeSlotsForPlanConfig(config);
                        hasAppRules = appRules.size() > 0;
                        hasTimeSlots = timeSlots.size() > 0;

                        if (hasAppRules) {
                            ++numAppRules;
                        }

                        if (hasTimeSlots) {
                            ++numTimeRules;
                        }

                        if (hasAppRules || hasTimeSlots) {
                            ++numRules;
                            planModeType = config.getPlanModeType();
                        }
                    default:
                        break;
                }
            }

            // planModeType holds the last plan with rules, which is the only one when numRules is 1.
            if (numRules == 1) {
                boolean usageAccess = UsageAccessUtil.isUsageAccessSettingAvailable(currentActivity);

                // Example: one Mobile plan with app rules only and the usage access setting
                // available opens ZeroRateAppActivity. App rules only without that setting opens
                // ZeroRatedTimeActivity. A plan with both kinds opens PlanActivity.
                if (numAppRules > 0 && numTimeRules > 0) {
                    intent = new Intent(currentActivity, PlanActivity.class);
                } else if (numAppRules > 0 && usageAccess) {
                    intent = new Intent(currentActivity, ZeroRateAppActivity.class);
                } else {
                    intent = new Intent(currentActivity, ZeroRatedTimeActivity.class);
                }

                // The plan mode is passed as a Parcelable under ARG_PLAN_MODE_TYPE.
                // DataAllocationActivity.getVelraNexConfig reads that same key.
                intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) planModeType);
            }
        }

        // With no plans, or with zero or several plans that have rules, the link falls back to
        // PlanActivity with no extra.
        if (intent == null) {
            intent = new Intent(currentActivity, PlanActivity.class);
        }

        nextIntent = intent;

        // Called only after nextIntent has been chosen.
        super.onComplete();
    }


    @Override
    public final void reloadUsageData() {
        // The legend is disabled while data reloads. The end of refreshUsageSeries enables it
        // again.
        if (usageFragmentEnabled) {
            showLegendFragment();
            legendFragment.legendEnabled = false;
        }

        super.reloadUsageData();
    }


    @Override
    public final IUsageSeries createUsageSeries(Plan plan) {
        // Each plan's series is tied to the category that is current at the time it is created.
        return new AppSeries(plan, usageCategory);
    }


    @Override
    public final boolean isNotAlarmsScreen() {
        return false;
    }

    @Override
    public final void onFreeUsageClick() {
        // Does nothing until onComplete has set nextIntent. Otherwise it starts that intent
        // through currentActivity.
        if (nextIntent != null) {
            currentActivity.startActivity(nextIntent);
        }
    }
}
