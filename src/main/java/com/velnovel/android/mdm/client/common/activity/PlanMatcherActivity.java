/*
 * Runs a step-by-step plan recommendation flow inside a drawer activity and acts as the data
 * provider and listener for every step fragment. showAppropriateState reads the in-memory step
 * flags, the stored preferences and the permission state, then places one state fragment in the
 * content frame: welcome, not-ready, region, costs, averages, working, recommendations, or a
 * permission loading screen. Back presses clear the flag of the step being left, and
 * markStepComplete or onRegionSelected set flags and re-run the choice. Plans, regions, carrier
 * names, counts and the filter are fetched lazily into fields and dropped on invalidation, filter
 * save, pause or state change. Request results come back through onPlanMatcherResponse, which
 * hides spinners and re-evaluates the state or runs savings check-ins.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.application.AnalyticsScreen;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherAveragesFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherCostsFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherFilterFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherLoadingFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherNotReadyFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherRecommendationsFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherRegionFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherStateFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherWelcomeFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherWorkingFragment;
import com.velnovel.android.mdm.client.common.interfaces.PlanMatcherDataProvider;
import com.velnovel.android.mdm.client.common.interfaces.PlanMatcherFilterListener;
import com.velnovel.android.mdm.client.common.interfaces.PlanMatcherListener;
import com.velnovel.android.mdm.client.common.view.CirclePagerIndicatorView;
import com.velnovel.android.mdm.common.util.AppOpsHelper;
import com.velnovel.android.mdm.common.util.CurrencySymbols;
import com.velnovel.android.mdm.common.util.ListJoiner;
import com.velnovel.android.mdm.common.sdk.entities.AppOpEnum;
import com.velnovel.android.mdm.common.sdk.entities.AppOperationStates;
import com.velnovel.android.mdm.common.sdk.entities.AvailablePlan;
import com.velnovel.android.mdm.common.sdk.entities.AvailableRegion;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.mdm.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.mdm.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.hibernation.Logger;
import plans.Plan;

/**
 * Controller for the Plan Recommender.
 *
 * Walks the user through the setup steps (welcome, region, costs, averages) and, once setup is
 * done, shows either the working screen or the recommended plans.
 */
public class PlanMatcherActivity extends DrawerActivity implements PlanMatcherDataProvider, PlanMatcherFilterListener, PlanMatcherListener {

    /**
     * Tag used for every state fragment placed in content_frame; showAppropriateState and
     * onBackPressed look the current step up by it.
     */
    private static final String PLAN_MATCHER_STATE_FRAGMENT_NAME = "plan_matcher_state_fragment";

    /**
     * The step fragment last placed or found after a back press; its state tag drives
     * onBackPressed and markStepComplete, so it must be set before either runs.
     */
    private PlanMatcherStateFragment stateFragment;

    private CirclePagerIndicatorView pagerIndicator;

    /**
     * Filled by getPlanConfigs: activePlanConfig is either the shared plan config or the mobile
     * config, and all three stay cached until refreshPlanConfigs is set.
     */
    private Plan activePlanConfig;
    private Plan mobilePlanConfig;
    private Plan roamingPlanConfig;

    private PlanMatcherFilterFragment filterFragment;

    private MenuItem filterMenuItem;
    private List<String> carrierNames;
    private RecommendedPlanFilter recommendedPlanFilter;
    /**
     * Max line count being edited in the filter drawer; seeded when the filter is loaded and
     * written into the filter only by saveFilter.
     */
    private int filterMaxLines;

    /**
     * Lazy caches where null means fetch on next access; onPause, saveFilter, onDataInvalidated
     * and showAppropriateState clear some or all of them.
     */
    private Integer availablePlanCount;
    private List<AvailablePlan> availablePlans;
    private List<AvailableRegion> availableRegions;

    /**
     * Cost and line count last applied, so onCostConfigured can skip input that matches them.
     */
    private float myPlanCost;
    private int myPlanLineCount;

    /**
     * lastSeenPending makes markPlanOrderSeen record once per data invalidation; resumed is set
     * false by clearResumed so the next onPause keeps the cached plans.
     */
    private boolean lastSeenPending = true;
    private boolean resumed = true;

    /**
     * Setup step flags held only in memory; markStepComplete and onRegionSelected set them, back
     * presses clear them, and hasCompletedSetup also accepts a stored flag so a finished user
     * skips setup on a new launch.
     */
    private boolean welcomeSeen = false;
    private boolean regionConfirmed = false;
    private boolean costsConfirmed = false;
    private boolean averagesConfirmed = false;
    /**
     * True from a region selection until its plans response arrives or the user presses back;
     * onPlanMatcherResponse uses it to tell the region response apart.
     */
    private boolean regionRequestPending = false;

    /**
     * Null until checkSavingsCheckins first reads the stored preference, then cached; set to false
     * once the matching check-in has been sent.
     */
    Boolean shouldSend10PercentCheckin;
    Boolean shouldSend20PercentCheckin;

    private DrawerLayout drawerLayout;
    public ViewGroup rightDrawer;

    /**
     * filterFragmentAdded stops initFilterDrawer from rebuilding the drawer; planMatcherWorking is
     * true while the working screen is placed and keeps the recommendations from being shown until
     * back press or onPlanOrderStatusChanged clears it.
     */
    private boolean filterFragmentAdded;
    private DrawerLayout.DrawerListener filterDrawerListener;
    private boolean planMatcherWorking;

    /**
     * Null until isNotificationEnabled first reads the stored setting.
     */
    private Boolean notificationEnabled;

    public PlanMatcherActivity() {
        super(R.string.Title_PlanRecommendation, true, true, R.layout.phone_layout_empty_no_scroll, true, R.layout.drawer_plan_matcher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasRightDrawer = true;
        drawerToggleEnabled = false;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rightDrawer = (ViewGroup) findViewById(R.id.linear_layout_right_drawer);
        pagerIndicator = (CirclePagerIndicatorView) findViewById(R.id.viewpagerindicator);
        // Three dots cover the region, costs and averages screens; welcome and not-ready hide the
        // indicator.
        pagerIndicator.setNumberOfPages(3);
        pagerIndicator.setAnimationDuration(getResources().getInteger(R.integer.default_animation_duration));

        // The filter drawer cannot be swiped open until initFilterDrawer unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
        setToolbarElevation(false);
        setToolbarTitle("");
    }

    /**
     * Used to determine which menu button to show depending on which state we're in.
     *
     * @see DrawerActivity#onPrepareOptionsMenu(Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The filter button is only inflated on the recommendations screen; its action view opens
        // the right drawer instead of going through onOptionsItemSelected.
        if (stateFragment instanceof PlanMatcherRecommendationsFragment) {
            getMenuInflater().inflate(R.menu.plan_matcher_menu, menu);
            filterMenuItem = menu.findItem(R.id.filter_menu_button);
            filterMenuItem.setVisible(menuItemsVisible);
            filterMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(rightDrawer);
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms cache dropping so a pause without a prior clearResumed call empties the plan
        // caches.
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        /* Drop the cached plans unless clearResumed() was called before pausing. */
        if (resumed) {
            availablePlans = null;
            availablePlanCount = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        /* Reset the saved scroll position of the plan list. */
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putString("available_plan_scroll_offset", "-1");
        editor.putString("available_plan_scroll_position", "-1");
        editor.commit();
    }

    @Override
    public void onBackPressed() {

        // Clearing the flag means a late plans response no longer counts as the region answer and
        // falls through to the price-update handling in onPlanMatcherResponse.
        if (regionRequestPending) {
            // A pending region request is dropped when the user hits the back button
            setLoadingView(R.layout.loading_spinner_white, false);
            regionRequestPending = false;
        }

        // An open filter drawer consumes the back press without rolling back any step.
        if (drawerLayout.isDrawerOpen(rightDrawer)) {
            drawerLayout.closeDrawer(rightDrawer);
        }
        else {
            // Roll back the step that is being left
            if (stateFragment != null) {
                // Clearing the flag of the step being left lets showAppropriateState return to it
                // later; leaving costs or averages also steps the pager indicator back one dot to
                // match the screen that reappears.
                switch (stateFragment.getStateTag()) {
                    case "PlnMtchrWelcome":
                        welcomeSeen = false;
                        setPagerVisible(false);
                        break;
                    case "PlnMtchNotReady":
                        setUpNavigationEnabled(false);
                        setPagerVisible(false);
                        break;
                    case "PlnMtchrRegion":
                        regionConfirmed = false;
                        setUpNavigationEnabled(false);
                        setPagerVisible(false);
                        break;
                    case "PlnMtchrCosts":
                        costsConfirmed = false;
                        setPagerVisible(true);
                        pagerIndicator.showPreviousPage();
                        break;
                    case "PlnMtchrAverages":
                        averagesConfirmed = false;
                        setPagerVisible(true);
                        pagerIndicator.showPreviousPage();
                        break;
                    case "PlnMtchrWorking":
                        planMatcherWorking = false;
                        break;
                    default:
                        break;
                }
            }
            // After the base back handling, the tagged fragment is read again so stateFragment
            // follows what is showing; if none is found the old reference stays.
            super.onBackPressed();
            PlanMatcherStateFragment afterPressed = (PlanMatcherStateFragment) getSupportFragmentManager().findFragmentByTag(PLAN_MATCHER_STATE_FRAGMENT_NAME);
            if (afterPressed != null) {
                stateFragment = afterPressed;
            }
        }
    }

    @Override
    protected final void setLoadingOverlay(boolean isLoading) {
        // When the base flag backOnLoadingOverlay is set, a request to show or hide the loading
        // overlay becomes a back press instead.
        if (backOnLoadingOverlay) {
            onBackPressed();
        } else {
            super.setLoadingOverlay(isLoading);
        }
    }

    /**
     * Shows the appropriate state once the initial data is loaded.
     *
     * @see #showAppropriateState()
     */
    @Override
    protected final void onInitialDataLoaded() {
        super.onInitialDataLoaded();

        /* Reset the UI update triggers. */
        pendingUiUpdate = -1;
        pendingTutorialUpdate = -1;

        /* Cancel the plan matcher notifications. */
        syncCancelPlanMatcherNotifications();

        /* Show the currently-appropriate view. */
        showAppropriateState();

        /* If registered, cache the configured cost and line count. */
        if (isRegistered()) {
            // Cached so onCostConfigured can tell whether a later cost entry really changed
            // anything.
            myPlanCost = getMyPlanCost();
            myPlanLineCount = getMyPlanLineCount();
        }
    }

    @Override
    protected final void onNotReady() {
        super.onNotReady();
        // Hides the plan matcher content while the base activity reports it is not ready.
        showPlanMatcherContent(false);
    }

    @Override
    protected final List<Plan> getPlanConfigs() {
        // Always returns two entries, the active (shared or mobile) config first and the roaming
        // config second; each fetch by type takes the first element of its result.
        List<Plan> planConfigs = new ArrayList<>();

        /* Mobile/Active Plan (only updated when fetching fresh plan configs). */
        if (activePlanConfig == null || refreshPlanConfigs) {
            final boolean isShared = syncGetIsVelraNexActive();
            mobilePlanConfig = syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
            if (isShared) {
                /* A shared plan is active, use the shared plan config. */
                VelraNexPlanConfig planConfig = syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
                // The shared state is checked a second time here; when the shared config is marked
                // configured but the shared plan is no longer active, the flag is cleared and
                // stored.
                if (planConfig.getIsConfigured() && !syncGetIsVelraNexActive()) {
                    planConfig.setIsConfigured(false);
                    syncUpdateVelraNexConfig(planConfig);
                }
                activePlanConfig = planConfig;
            } else {
                /* No shared plan, use the mobile plan config. */
                activePlanConfig = mobilePlanConfig;
            }
        }

        /* Roaming Plan (only updated when fetching fresh plan configs). */
        if (roamingPlanConfig == null || refreshPlanConfigs) {
            roamingPlanConfig = syncFetchPlanByType(PlanModeTypeEnum.Roaming).get(0);
        }

        planConfigs.add(activePlanConfig);
        planConfigs.add(roamingPlanConfig);
        return planConfigs;
    }

    /**
     * Shows the right state screen based on all of the relevant pieces of information
     */
    private void showAppropriateState() {
        // Does nothing unless a plan recommendation is available. On Android M and later both the
        // call log and SMS app ops must be granted, otherwise the permission loading screen is
        // placed; below M the permission check always passes.
        boolean isAlreadyShowing = false;
        int loadingAnimation = 0;
        boolean shouldAddToBackStack = true;
        if (planRecommendationIsAvailable()) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppOpsHelper.getInstance(this).getOpState(AppOpEnum.ReadCallLog) == AppOperationStates.Mode.Granted) &&
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppOpsHelper.getInstance(this).getOpState(AppOpEnum.ReadSms) == AppOperationStates.Mode.Granted)) {
                if (!hasCompletedSetup()) {
                    PlanMatcherStateFragment previousFragment = (PlanMatcherStateFragment) getSupportFragmentManager().findFragmentByTag(PLAN_MATCHER_STATE_FRAGMENT_NAME);
                    /* The not-ready screen is replaced even when it is already showing. */
                    boolean forceReplace = false;
                    // Steps are tried in order welcome, not-ready wait, region, costs, averages,
                    // and the first unmet one wins. Welcome is not added to the back stack;
                    // not-ready is added only when the screen before it was not already not-ready,
                    // so repeated day-count refreshes do not stack up.
                    if (!welcomeSeen) {
                        stateFragment = PlanMatcherWelcomeFragment.newInstance();
                        setUpNavigationEnabled(false);
                        setPagerVisible(false);
                        shouldAddToBackStack = false;
                    } else if (getDaysUntilReady() > 0) {
                        shouldAddToBackStack = !previousFragment.getStateTag().equals("PlnMtchNotReady");
                        setUpNavigationEnabled(true);
                        setPagerVisible(false);
                        stateFragment = PlanMatcherNotReadyFragment.newInstance(getDaysUntilReady());
                        forceReplace = true;
                    } else if (!regionConfirmed) {
                        stateFragment = PlanMatcherRegionFragment.newInstance();
                        setUpNavigationEnabled(true);
                        setPagerVisible(true);
                    } else if (!costsConfirmed) {
                        // The costs screen starts from the stored cost, the stored line count
                        // (default 1) and the symbol of the resolved carrier currency.
                        stateFragment = PlanMatcherCostsFragment.newInstance(getMyPlanCost(), getMyPlanLineCount(), CurrencySymbols.getSymbol(getCarrierCurrency()));
                        setUpNavigationEnabled(true);
                        setPagerVisible(true);
                        isAlreadyShowing = true;
                    } else if (!averagesConfirmed) {
                        stateFragment = PlanMatcherAveragesFragment.newInstance();
                        setUpNavigationEnabled(true);
                        setPagerVisible(true);
                        isAlreadyShowing = true;
                    }
                    // If the chosen step is already the tagged fragment nothing is replaced; only
                    // not-ready is swapped anyway so its day count refreshes.
                    if (previousFragment != null && previousFragment.getStateTag().equals(stateFragment.getStateTag()) && !forceReplace) {
                        return;
                    }
                    replaceStateFragment(R.anim.slide_in_right, R.anim.slide_out_left, shouldAddToBackStack);
                    // Costs and averages move the indicator forward one dot: arriving at costs
                    // from region animates dot 0 to dot 1; on the last dot (index 2) it stays put.
                    if (isAlreadyShowing) {
                        /* Step the pager indicator forward to the next page. */
                        int currentItem = pagerIndicator.getCurrentItem();
                        if (currentItem != pagerIndicator.numberOfPages - 1) {
                            pagerIndicator.animateIndicator(pagerIndicator.indicatorViews.get(currentItem), pagerIndicator.indicatorViews.get(currentItem + 1));
                            pagerIndicator.setCurrentItem(currentItem + 1);
                            return;
                        }
                    }
                    return;
                } else { // Setup is done, so display the Plan Matcher
                    /* The working screen is shown at most once a day and whenever the prices or the ordering aren't ready. */
                    long lastWorkingShowTime = preferences.getLong("last_plan_matcher_working_show_time", 0L);
                    long sinceLastWorkingShow = System.currentTimeMillis() - lastWorkingShowTime;
                    // Recommendations show directly only when the working screen was shown within
                    // the past 86400000 ms (24 hours), the difference is not negative, and both
                    // prices and ordering are ready. For example, shown 3 hours ago with both
                    // ready gives recommendations; shown 25 hours ago, or with the clock moved
                    // back, gives the working screen.
                    boolean shouldShowWorking = !(sinceLastWorkingShow < 86400000L && sinceLastWorkingShow >= 0L
                            && syncIsPriceUpdateReady() && syncIsPlanOrderingReady());
                    if (!shouldShowWorking && !planMatcherWorking) {
                        setPagerVisible(false);
                        // Popping the back stack takes the setup screens out from under the
                        // recommendations screen.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        }
                        setToolbarElevation(true);
                        setToolbarTitle(getString(R.string.Title_PlanRecommendation));
                        // Cleared so the next initFilterDrawer call builds a fresh filter drawer
                        // for this screen.
                        filterFragmentAdded = false;
                        stateFragment = PlanMatcherRecommendationsFragment.newInstance();
                        loadingAnimation = R.anim.none;
                        setUpNavigationEnabled(false);
                    } else {
                        setPagerVisible(false);
                        getSupportFragmentManager().popBackStack();
                        // While working, the saved filter and carrier caches are dropped, the
                        // drawer is locked and the menu is rebuilt.
                        recommendedPlanFilter = null;
                        filterFragment = null;
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                        carrierNames = null;
                        invalidateOptionsMenu();
                        // The show time is stored only when the working screen is actually placed;
                        // if it is already placed, the method returns before the shared steps
                        // below.
                        if (!planMatcherWorking) {
                            preferencesEditor.putLong("last_plan_matcher_working_show_time", System.currentTimeMillis()).commit();
                            stateFragment = PlanMatcherWorkingFragment.newInstance();
                            planMatcherWorking = true;
                            loadingAnimation = R.anim.slide_in_right;
                        } else {
                            return;
                        }
                    }
                }
            } else {
                // User needs to grant permissions
                stateFragment = PlanMatcherLoadingFragment.newInstance();
                loadingAnimation = R.anim.slide_in_right;
            }
            // Recommendations, working and permission screens all reach here; they replace the
            // content with a fade out and are never added to the back stack.
            replaceStateFragment(loadingAnimation, R.anim.fade_out, false);

            setLoadingView(R.layout.loading_spinner, false);

            /* Reset the plans/regions to fetch them if needed */
            availablePlans = null;
            availableRegions = null;

            /* Check in with the server if we're registered */
            if (isRegistered()) {
                syncSendCheckInWithReason(CheckInReasonEnum.PlanMatcherScreenLanded);
            }

            /* Report the screen to the tracking reporter. */
            screenTracker.setScreen(AnalyticsScreen.PlanRecommender.screenName);
            screenTracker.reporter.report();

            /* Remember that the user has opened the plan matcher. */
            preferencesEditor.putBoolean("first_time_on_plan_matcher", true).apply();
        }
    }

    /**
     * stateFragment must be set before calling; back navigation always uses the left-in and
     * right-out slides whatever the forward animations are.
     */
    private void replaceStateFragment(int animationIn, int animationOut, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(animationIn, animationOut, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, stateFragment, PLAN_MATCHER_STATE_FRAGMENT_NAME);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public final void initFilterDrawer() {
        // Runs once per recommendations screen. Any listener from a previous call is removed first
        // so listeners do not pile up on the drawer, then the drawer is unlocked for swiping.
        if (!filterFragmentAdded) {
            invalidateOptionsMenu();
            filterFragment = PlanMatcherFilterFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.linear_layout_right_drawer, filterFragment)
                    .commit();
            if (filterDrawerListener != null) {
                drawerLayout.removeDrawerListener(filterDrawerListener);
            }
            filterDrawerListener = new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View view, float v) {

                }

                @Override
                public void onDrawerStateChanged(int state) {

                }

                @Override
                public void onDrawerOpened(@NonNull View view) {
                    // Each time the drawer opens, its checkboxes and max lines are reset from the
                    // saved filter, so edits left unsaved from an earlier opening are thrown away.
                    // The filter's carrier list holds excluded carriers, so a box is checked only
                    // when its carrier is not excluded.
                    if (view == rightDrawer) {
                        /* Sync the filter drawer with the saved filter. */
                        PlanMatcherFilterFragment fragment = filterFragment;
                        RecommendedPlanFilter filter = PlanMatcherFilterFragment.listener.getRecommendedPlanFilter();
                        fragment.excludedCarriers = new HashSet<>(filter.getCarriers());
                        for (View carrierView : fragment.carrierViews) {
                            CheckBox cb = (CheckBox) carrierView.findViewById(R.id.checkbox);
                            cb.setChecked(!fragment.excludedCarriers.contains(carrierView.getTag()));
                        }
                        fragment.setMaxLines(filter.getMaxLines());
                    }
                }
            };
            drawerLayout.addDrawerListener(filterDrawerListener);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawer);
            filterFragmentAdded = true;
        }
    }

    @Override
    public final void closeFilterDrawer() {
        drawerLayout.closeDrawer(rightDrawer);
    }

    private void setToolbarElevation(boolean elevated) {
        // View elevation exists only from Lollipop on; older versions keep no shadow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.toolbar_container).setElevation(elevated ? getResources().getDimension(R.dimen.elevation_default) : 0);
        }
    }

    private void setPagerVisible(boolean shouldDisplay) {
        pagerIndicator.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
    }

    @Override
    protected final void onDataInvalidated() {
        // Drops the plan cache and re-arms markPlanOrderSeen; a visible recommendations fragment
        // refreshes and pulls fresh plans through getRecommendedPlans.
        super.onDataInvalidated();

        availablePlans = null;
        lastSeenPending = true;
        if (isStateFragmentShowing()) {
            ((PlanMatcherRecommendationsFragment) stateFragment).refreshPlans();
        }
    }

    @Override
    public final void checkSavingsCheckins() {

        /* Check to see whether or not we need to notify the server of more than 10% savings. */
        if (shouldSend10PercentCheckin == null) {
            // Boolean.valueOf treats any string other than "true" (ignoring case) as false.
            shouldSend10PercentCheckin = Boolean.valueOf(syncFetchPreference("should_send_10_percent_checkin", "false"));
        }
        boolean sendNotification10Percent = shouldSend10PercentCheckin;

        /* Check to see whether or not we need to notify the server of more than 20% savings. */
        if (shouldSend20PercentCheckin == null) {
            shouldSend20PercentCheckin = Boolean.valueOf(syncFetchPreference("should_send_20_percent_checkin", "false"));
        }
        boolean sendNotification20Percent = shouldSend20PercentCheckin;

        if (sendNotification10Percent || sendNotification20Percent) {
            /* If we can compare, do so on percentage. */
            float myPlanCost = Float.valueOf(syncFetchPreference("my_plan_cost", "0"));
            if (availablePlans != null && !availablePlans.isEmpty() && myPlanCost > 0) {
                for (final AvailablePlan availablePlan : availablePlans) {
                    /* Check if the savings is more than 10%. */
                    float savingsPercentage = (myPlanCost - availablePlan.getCost()) / myPlanCost;
                    if (savingsPercentage > 0.10f && sendNotification10Percent) {
                        /* Perform the check-in. */
                        syncSendCheckInWithReason(CheckInReasonEnum.MoreThan10PercentSavings);
                        syncUpdatePreference("should_send_10_percent_checkin", "false");
                        shouldSend10PercentCheckin = false;
                        sendNotification10Percent = false;
                    }

                    /* Check if the savings is more than 20%. */
                    if (savingsPercentage > 0.20f && sendNotification20Percent) {
                        /* Perform the check-in. */
                        syncSendCheckInWithReason(CheckInReasonEnum.MoreThan20PercentSavings);
                        syncUpdatePreference("should_send_20_percent_checkin", "false");
                        shouldSend20PercentCheckin = false;
                        sendNotification20Percent = false;
                    }
                }
            }
        }
    }

    /**
     * Saves a changed plan cost and line count and updates the plan order.
     *
     * @see #showAppropriateState()
     */
    @Override
    public final void onCostConfigured(float userExpenditure, int lineCount) {
        /* Save the new cost preference */
        if (userExpenditure != myPlanCost || lineCount != myPlanLineCount) {
            syncUpdatePreference("my_plan_cost", String.valueOf(userExpenditure));
            syncUpdatePreference("my_plan_line_count", String.valueOf(lineCount));

            /* Prompt CheckIn if needed. */
            if (userExpenditure > 0) {
                syncSendCheckInWithReason(CheckInReasonEnum.MonthlyCostConfigured);
            }

            if (isStateFragmentShowing()) {
                ((PlanMatcherRecommendationsFragment) stateFragment).refreshCost();
            }

            /* If a plan recommendation is available, start asyncStartUpdatePlanOrder() to update the results */
            if (planRecommendationIsAvailable()) {
                setLoadingView(R.layout.loading_spinner, true);
                asyncStartUpdatePlanOrder();
            }

            myPlanCost = userExpenditure;
            myPlanLineCount = lineCount;
        }
    }

    @Override
    public final List<String> getCarrierNames() {
        // Cached until the working screen clears it.
        if (carrierNames == null) {
            carrierNames = syncFetchAllDistinctCarrierNames();
        }
        return carrierNames;
    }

    @Override
    public final RecommendedPlanFilter getRecommendedPlanFilter() {
        // Loaded once from the stored JSON. With nothing stored, the default max lines is the
        // largest of the shared device count (when the active plan is shared), the stored line
        // count and 2: shared with 3 devices and 1 line gives 3, not shared with 0 lines gives 2.
        // That case needs activePlanConfig already set by getPlanConfigs.
        if (recommendedPlanFilter == null) {
            Gson gson = new Gson();
            String prefValue = syncFetchPreference("recommended_plan_filter", "");
            if (TextUtils.isEmpty(prefValue)) {
                recommendedPlanFilter = new RecommendedPlanFilter();
                int data = activePlanConfig.getIsShared() ? syncFetchAllVelraNexDevices().size() : 0;
                int call = Integer.valueOf(syncFetchPreference("my_plan_line_count", "0"));
                recommendedPlanFilter.setMaxLines(Math.max(Math.max(data, call), 2));
                syncUpdatePreference("recommended_plan_filter", gson.toJson(recommendedPlanFilter));
            } else {
                recommendedPlanFilter = gson.fromJson(prefValue, RecommendedPlanFilter.class);
            }
            filterMaxLines = recommendedPlanFilter.getMaxLines();
        }
        return recommendedPlanFilter;
    }

    @Override
    public final void saveFilter() {
        // Needs filterFragment from initFilterDrawer; copies the drawer's max lines and excluded
        // carriers into the filter, stores it, drops plan caches and refreshes the visible list.
        Gson gson = new Gson();
        recommendedPlanFilter = getRecommendedPlanFilter();
        recommendedPlanFilter.setMaxLines(filterMaxLines);
        recommendedPlanFilter.setCarriers(new ArrayList<>(filterFragment.excludedCarriers));
        syncUpdatePreference("recommended_plan_filter", gson.toJson(recommendedPlanFilter));
        availablePlans = null;
        availablePlanCount = null;
        if (isStateFragmentShowing()) {
            ((PlanMatcherRecommendationsFragment) stateFragment).refreshCost();
            ((PlanMatcherRecommendationsFragment) stateFragment).refreshPlans();
        }
        closeFilterDrawer();
    }

    private boolean isStateFragmentShowing() {
        // Guards every cast of stateFragment to the recommendations fragment; a detached one is
        // not refreshed.
        return stateFragment instanceof PlanMatcherRecommendationsFragment
                && stateFragment.isAdded();
    }

    @Override
    public final void setFilterMaxLines(int max) {
        filterMaxLines = max;
    }

    private boolean hasCompletedSetup() {
        // True when the used-event flag is stored as "1" or all four in-memory steps are done; the
        // && group binds tighter than the ||.
        return syncFetchPreference("has_used_plan_matcher_event_sent", "0").equals("1")
                || welcomeSeen && regionConfirmed && costsConfirmed && averagesConfirmed;
    }

    @Override
    public final long getAverageUsage(UsageCategoryEnum usageCategory) {
        // Stored strings are parsed as longs with a default of 0; any other category returns 0.
        long average = -1;
        switch (usageCategory) {
            case Data:
                average = Long.valueOf(syncFetchPreference("average_data_usage", "0"));
                break;
            case Message:
                average = Long.valueOf(syncFetchPreference("average_text_usage", "0"));
                break;
            case Voice:
                average = Long.valueOf(syncFetchPreference("average_voice_usage", "0"));
                break;
            default:
                return 0L;
        }
        return average;
    }

    @Override
    public final List<AvailablePlan> getRecommendedPlans() {
        // A null result is fetched again on the next call, while an empty list stays cached; new
        // plans also clear the plan count so it is fetched again.
        if (availablePlans == null) {
            availablePlans = syncAllRecommendedPlansWithoutDetails(true, getRecommendedPlanFilter());
            if (availablePlans == null || availablePlans.size() == 0) {
                return new ArrayList<>();
            }
            availablePlanCount = null;
        }
        return availablePlans;
    }

    @Override
    public final int getAvailablePlanCount() {
        // Fetched once and cached until a pause, filter save or new plan fetch clears it.
        if (availablePlanCount == null) {
            availablePlanCount = syncFetchAvailablePlanCount();
        }
        return availablePlanCount;
    }

    @Override
    public final void clearResumed() {
        // Lets the next onPause keep the cached plans and count; onResume re-arms the dropping.
        resumed = false;
    }

    @Override
    public final float getMyPlanCost() {
        // A missing stored cost reads as 0; the line count getter below defaults to 1.
        return Float.valueOf(syncFetchPreference("my_plan_cost", "0"));
    }

    private int getMyPlanLineCount() {
        return Integer.valueOf(syncFetchPreference("my_plan_line_count", "1"));
    }

    @Override
    public final List<AvailableRegion> getAvailableRegions() {
        // Cached until showAppropriateState clears it on its next state change.
        if (availableRegions == null) {
            availableRegions = syncFetchAvailableRegions();
        }
        return availableRegions;
    }

    @Override
    public final AvailableRegion getDefaultRegion() {
        return syncFetchDefaultRegion();
    }

    @Override
    public final void onRegionSelected(AvailableRegion availableRegion) {
        // Ignored while the UI is locked. The stored region-confirmed flag is written even for a
        // null region, but only a non-null region starts the request and sets the in-memory flags.
        if (!isUiLocked()) {
            /* Register that the user has decided on a manual region to use */
            preferencesEditor.putBoolean("plan_matcher_region_confirmed", true).commit();
            if (availableRegion != null) {
                /* Store the chosen region for the plans request */
                syncUpdatePreference("region_request_default_region", availableRegion.getRegionCode());

                /* Request the plans for that region */
                asyncSendPlansFetchRequest();

                /* Show the loading spinner and lock the UI. */
                regionRequestPending = true;
                regionConfirmed = true;
                setLoadingView(R.layout.loading_spinner_white, true);
            }
        }
    }

    @Override
    public final void markStepComplete() {
        // Only welcome, costs and averages are confirmed here; the region step is confirmed by
        // onRegionSelected and not-ready clears as the day count reaches zero.
        switch (stateFragment.getStateTag()) {
            case "PlnMtchrWelcome":
                welcomeSeen = true;
                break;
            case "PlnMtchrCosts":
                costsConfirmed = true;
                break;
            case "PlnMtchrAverages":
                averagesConfirmed = true;
                break;
            default:
                // Nothing to set for that Fragment.
                String.format("Nothing to set for the currently showing Fragment %s", stateFragment.getStateTag());
                break;
        }
        showAppropriateState();
    }

    /**
     * Handles the responses of the plan matcher requests.
     *
     * @see #showAppropriateState()
     */
    @Override
    public void onPlanMatcherResponse(PlanMatcherResponse response) {
        String.format("onPlanMatcherResponse(%s)", response.toString());
        // Plans and plan details responses hide the white spinner; a pending region request is
        // cleared, a failure shows a toast, and the state is re-evaluated. Without a pending
        // region request they fall through to the price-update handling, which re-evaluates only
        // once setup is complete.
        switch (response.getRequestType()) {
            case SendPlansRequest:
                // intentional fall-through
            case SendPlanDetailsRequest:
                setLoadingView(R.layout.loading_spinner_white, false);
                /* This means the region request has returned. */
                if (regionRequestPending) {
                    regionRequestPending = false;
                    if (!response.getWasSuccessful()) {
                        /* This means that the update failed. */
                        Toast.makeText(PlanMatcherActivity.this, getString(R.string.Notification_Error_SomethingWentWrongMessage), Toast.LENGTH_SHORT).show();
                        setLoadingView(R.layout.loading_spinner, false);
                    }
                    showAppropriateState();
                    break;
                }
                // falls through when no region request is pending
            case UpdatePlanPricesRequest:
                if (hasCompletedSetup()) {
                    showAppropriateState();
                }
                break;
            case UpdatePlanOrderRequest:
                // A plan order response hides the spinner, sends any due savings check-ins and
                // invalidates the cached plans.
                setLoadingView(R.layout.loading_spinner, false);
                checkSavingsCheckins();
                onDataInvalidated();
                break;
            default:
                // No action needed.
                break;
        }
    }

    /**
     * Same as {@link #onCostConfigured(float, int)}.
     */
    @Override
    public final void onCostUpdated(float userExpenditure, int lineCount) {
        onCostConfigured(userExpenditure, lineCount);
    }

    @Override
    public final boolean isNotificationEnabled() {
        if (notificationEnabled == null) {
            // Defaults to enabled when nothing is stored.
            notificationEnabled = getBooleanPreference("plan_matcher_notification_enabled", true);
        }
        return notificationEnabled;
    }

    @Override
    public final void setNotificationEnabled(boolean isEnabled) {
        // Stored on every call, but the check-in is sent only when turning notifications on.
        notificationEnabled = isEnabled;
        putBooleanPreference("plan_matcher_notification_enabled", notificationEnabled);
        if (notificationEnabled) {
            syncSendCheckInWithReason(CheckInReasonEnum.PlanMatcherNotifyOnMatch);
        }
    }

    @Override
    public final Currency getCarrierCurrency() {
        try {
            // Tries the stored currency code first, then the subscriber's home network country,
            // then the last known network country (default "US") with the language from resources.
            // Any IllegalArgumentException, such as an unknown code or a country without a
            // currency, falls back to USD.
            String alias = syncFetchPreference("available_plan_currency_code", null);
            if (alias != null) {
                return Currency.getInstance(alias);
            } else {
                MobileSubscriber subscriber = syncFetchActiveSubscriber();
                String carrierIso = subscriber != null && subscriber.getHomeNetwork() != null ? subscriber.getHomeNetwork().getIsoCountryCode() :
                        syncFetchPreference("last_known_network_country_iso", "US");
                return Currency.getInstance(new Locale(getString(R.string.iso639LanguageCode), carrierIso));
            }
        } catch (IllegalArgumentException e) {
            Logger.warn("PlanMatcherActivity", "Currency unknown! Falling back to USD");
            return Currency.getInstance("USD");
        }
    }

    @Override
    public final void markPlanOrderSeen() {
        // Records the plan order as seen at most once until onDataInvalidated re-arms it.
        if (lastSeenPending) {
            syncUpdateLastSeenAvailablePlanOrder();
            lastSeenPending = false;
        }
    }

    @Override
    public final void hideLoading() {
        setLoadingView(R.layout.loading_spinner, false);
    }

    @Override
    public final void sendHasUsedEvent() {
        /* Send an event to Leanplum if the user is viewing their plan matcher for the first time. */
        if (ListJoiner.areEqual("0", syncFetchPreference("has_used_plan_matcher_event_sent", "0"))) {
            // Storing "1" below also makes hasCompletedSetup true, so later launches skip the
            // setup steps.
            sendLeanplumEvent(LeanplumEventsEnum.EVENT_HAS_USED_PLAN_MATCHER);
            analyticsTracker.setUserAttribute(String.valueOf(true), "Has used plan matcher");

            /* Set the flag that the event has been sent. */
            syncUpdatePreference("has_used_plan_matcher_event_sent", "1");
        }
    }

    @Override
    public final void onPlanOrderStatusChanged() {
        // Clearing the working flag lets showAppropriateState pick recommendations; if prices or
        // ordering are not ready yet, the listener is registered again and the working screen
        // stays.
        planMatcherWorking = false;
        if (syncIsPlanOrderingReady() && syncIsPriceUpdateReady()) {
            showAppropriateState();
        } else {
            syncRegisterPlanMatcherListener();
        }
    }

    @Override
    public final void trackScreenLanded(int pagePosition) {
        // Pages 0 to 3 map to the welcome, location, costs and averages events; any other position
        // sends nothing.
        switch (pagePosition) {
            case 0:
                sendLeanplumEvent(LeanplumEventsEnum.EVENT_PLAN_MATCHER_WELCOME_SCREEN_LANDED);
                break;
            case 1:
                sendLeanplumEvent(LeanplumEventsEnum.EVENT_PLAN_MATCHER_LOCATION_SCREEN_LANDED);
                break;
            case 2:
                sendLeanplumEvent(LeanplumEventsEnum.EVENT_PLAN_MATCHER_COSTS_SCREEN_LANDED);
                break;
            case 3:
                sendLeanplumEvent(LeanplumEventsEnum.EVENT_PLAN_MATCHER_AVERAGES_SCREEN_LANDED);
                break;
            default:
                break;
        }
    }
}
