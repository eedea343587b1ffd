/*
 * Shows per-plan data usage as pages in a tabbed ViewPager, one page per usage series, and runs
 * the onboarding, consent, hibernation and battery-optimization prompts for the summary screen.
 * Each refresh calls requestUsageForPlan per plan, which sends asynchronous queries and records
 * every returned guid twice: in pendingResponses with its plan and in requestTypes with its
 * REQUEST_TYPE_* kind. The callbacks onUsageResponse, onVelraNexResponse and onTimestampResponse
 * look the guid up, add the result into the matching SummarySeries from getOrCreateSeries, and
 * then drop the guid from both maps before calling refreshIfEmpty. refreshUsageSeries builds the
 * pager adapter once, reloads its pages, reschedules refreshRunnable and limits how often a server
 * sync starts. onCreate must run before the other lifecycle methods, because they dereference with
 * !! the fields it assigns.
 */
package com.velnovel.android.mdm.client.common.activity.summary

import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.viewpager.widget.ViewPager
import app.ui.planner.UsagePagerAdapter
import app.hibernation.HibernationLauncherFactory
import app.hibernation.Logger
import app.hibernation.SessionCallbacks
import com.google.android.material.tabs.TabLayout
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.activity.AppsActivity
import com.velnovel.android.mdm.client.common.activity.DataAllocationActivity
import com.velnovel.android.mdm.client.common.activity.PlanActivity
import com.velnovel.android.mdm.client.common.activity.SetPlanActivity
import com.velnovel.android.mdm.client.common.battery.BatteryNotificationJob
import com.velnovel.android.mdm.client.common.data.MissingData
import com.velnovel.android.mdm.client.common.data.SummarySeries
import com.velnovel.android.mdm.client.common.dialog.AppDialog
import com.velnovel.android.mdm.client.common.dialog.DialogType
import com.velnovel.android.mdm.client.common.dialog.MissingDataDialog
import com.velnovel.android.mdm.client.common.dialog.MultiSimRemovedDialog
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import com.velnovel.android.mdm.client.common.view.CustomTabLayout
import com.velnovel.android.mdm.client.common.view.IcomoonIcon
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum
import com.velnovel.android.mdm.service.entities.PlanConfig
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum
import com.velnovel.android.mdm.service.entities.VelraNexResponse
import com.velnovel.android.mdm.service.entities.TimestampResponse
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum
import com.velnovel.android.mdm.service.entities.UsageFilterEnum
import com.velnovel.android.mdm.service.entities.UsageResponse
import com.velnovel.android.mdm.service.entities.UsageResponseTypeEnum
import com.velnovel.android.mdm.service.utils.BatteryOptimizer
import com.velnovel.android.mdm.service.utils.TimeUtils
import com.velnovel.android.mdm.service.utils.PeriodBoundary
import com.velnovel.android.mdm.service.utils.DeviceUtils
import config.RefreshConfig
import app.consent2.ConsentStoreHolder
import app.consent2.ReconsiderConsentLauncher
import app.hibernation.FragmentResultCallback
import app.phoenix.NavigationDrawer
import app.context2.ServiceLocator
import icons.PlanModeIcon
import kotlinx.coroutines.launch
import notifications.BatteryNotifications
import listeners.ConsentObserver
import plans.Plan
import reconsent.ReconsiderConsentCallback
import results.SummaryResultCallback
import status.PlanStatusView
import tasks.FetchTimestampTask
import app.usagestats.UsageAccessWatcher
import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity
import app.summary.listeners.NotificationBannerObserver
import app.summary.listeners.PermissionResultCallback
import app.summary.listeners.SummaryComponent
import app.summary.listeners.ReconsiderConsentObserver
import app.plan.view.SummaryView
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * As SessionCallbacks it only marks the view model on session start, so the hibernation state is
 * refreshed at the next onResume rather than at once.
 */
class SummaryActivity : UsageViewBaseActivity(), SummaryView, SessionCallbacks {
    /**
     * Created in onCreate on the main thread; holds at most one pending refreshRunnable, which
     * onPause removes.
     */
    var refreshHandler: Handler? = null
    /**
     * Built in onCreate from hibernationLauncherFactory, so inject() must have filled the factory
     * first.
     */
    var hibernationLauncher: FragmentResultCallback? = null
    var consentController: ReconsiderConsentLauncher? = null
    /**
     * Filled by inject(); onCreate dereferences it and consentSettings with !!, so a missing
     * injection fails there.
     */
    @JvmField
    var hibernationLauncherFactory: HibernationLauncherFactory? = null
    @JvmField
    var consentSettings: ConsentStoreHolder? = null
    /**
     * Read in onSessionReset and showStartupDialogs; reading it before injection assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var summaryAnalytics: AnalyticsTracker

    /**
     * Registered while the activity is being constructed, because registerForActivityResult must
     * be called before the activity reaches STARTED; the grant result goes to
     * PermissionResultCallback.
     */
    val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            PermissionResultCallback(this)
        )

    /**
     * Launched with Unit input; its result goes to SummaryResultCallback together with the code 1.
     */
    val planSetupLauncher: ActivityResultLauncher<Unit> =
        registerForActivityResult(NotificationSettingsContract(), SummaryResultCallback(this, 1))

    /**
     * Posted with RefreshConfig.REFRESH_DELAY by each refreshUsageSeries call, so every reload
     * schedules the next one until onPause removes it.
     */
    val refreshRunnable = Runnable { reloadUsageData() }
    /**
     * Stays null until the first refresh that finds at least one series; onResume only rebuilds
     * the tabs once it exists.
     */
    var pagerAdapter: UsagePagerAdapter? = null
    var pager: ViewPager? = null
    var tabLayout: CustomTabLayout? = null
    var screenTracker: UsageAccessWatcher? = null
    var drawerToggle: NavigationDrawer? = null
    var viewModel: SummaryViewModel? = null
    /**
     * Cached from the controller on the first getAllPlans call only; refreshUsageSeries uses it to
     * decide between recreating the screen and showing the next dialog.
     */
    var hasActiveAccount = false
    var checkedForActiveAccount = false
    /**
     * Maps each pending request guid to its REQUEST_TYPE_* kind, alongside pendingResponses, which
     * maps the same guid to its plan; every response handler removes the guid from both maps.
     */
    var requestTypes: HashMap<String?, Int?> = HashMap<String?, Int?>()

    // Toolbar options of the summary screen: only the navigation drawer is shown.
    var showIntervalSpinner = false
    var showPlanSpinner = false
    var showDatePicker = false
    var showRefreshButton = false
    var showNavigationDrawer = false
    /**
     * Set in onSuccess when the account is not active and never cleared here; while true,
     * refreshUsageSeries neither recreates the activity nor reloads the pages.
     */
    var recreateSuppressed = false
    /**
     * When true, the first adapter build opens page 1 if the pager has exactly four children
     * (otherwise page 0) instead of the saved page.
     */
    var showSecondPage = false

    /**
     * Counts Ok results from onSuccess since the last resume; refreshUsageSeries stops starting
     * syncs once it reaches 10.
     */
    var genericSyncCountPerResume = 0
    /**
     * Time of the last sync started by refreshUsageSeries; onResume resets it to 0, so the first
     * refresh after a resume may sync at once.
     */
    var mLastPerformedGenericSyncTime: Long = 0

    // Hilt's injection of this screen: its own members as well as the base screen's.
    override fun inject() {
        // Guards against injecting twice when inject() is called more than once.
        if (injected) {
            return
        }
        injected = true
        (generatedComponent() as SummaryComponent).injectSummaryActivity(this)
    }

    override fun isUsagePermissionNeeded(): Boolean = usagePermissionNeeded

    override fun getSeries(): List<IUsageSeries> = getUsageSeries()
    /**
     * True only when the wifi_alignment preference equals "mobile" and a Mobile or Roaming series
     * has an active base plan config; e.g. "mobile" with Mobile inactive and Roaming active gives
     * true.
     */
    override fun hasSeries(): Boolean {
            // A missing preference reads as the empty string, which never equals "mobile".
            var isAlignedWithMobile = controller!!.syncFetchPreference("wifi_alignment", "") == "mobile"
            if (isAlignedWithMobile) {
                var hasMobile = false
                var hasRoaming = false
                // When several series share a mode, the last one's active flag overwrites the
                // earlier value.
                for (s in getUsageSeries()) {
                    if (s.getPlanModeType() === PlanModeTypeEnum.Mobile) {
                        hasMobile = s.getBasePlanConfig().isActive
                        continue
                    }
                    if (s.getPlanModeType() === PlanModeTypeEnum.Roaming) {
                        hasRoaming = s.getBasePlanConfig().isActive
                    }
                }
                if (!hasMobile && !hasRoaming) {
                    isAlignedWithMobile = false
                }
            }
            return isAlignedWithMobile
        }

    fun getPlanStatusView(): PlanStatusView? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The drawer layout must be set before the pager layout is inserted into its
        // content_container and before the pager and tab views are looked up.
        setContentView(R.layout.drawer)

        viewModel = ViewModelProvider(this)
            .get(SummaryViewModel::class.java)

        // Inflated without a parent, so the root's layout params are not taken from the container.
        val layoutView: View = getLayoutInflater().inflate(R.layout.phone_layout_view_pager, null)
        val contentContainer = findViewById<View>(R.id.content_container) as ViewGroup

        // Index 0 makes the pager layout the first child of the container.
        contentContainer.addView(layoutView, 0)

        drawerToggle = NavigationDrawer(this, R.string.AppTitle, R.layout.toolbar_with_tabs)

        drawerToggle!!.setDrawerEnabled(true)

        showIntervalSpinner = false
        showPlanSpinner = false
        showDatePicker = false
        showRefreshButton = false
        showNavigationDrawer = true

        requestTypes = HashMap<String?, Int?>()
        // Clears bit 2 of queueLimit, e.g. 3 becomes 1; refreshUsageSeries sets the bit again once
        // the pager adapter exists.
        queueLimit = queueLimit and 2.inv()

        pager = findViewById<ViewPager>(R.id.pager)
        tabLayout = findViewById<View>(R.id.toolbar_container)!!
            .findViewById<CustomTabLayout>(R.id.tab_container)
        // Fixed mode spreads the tabs across the width, and the transparent ripple removes the
        // touch highlight.
        tabLayout!!.tabMode = TabLayout.MODE_FIXED
        tabLayout!!.setTabRippleColorResource(R.color.transparent)

        hibernationLauncher = hibernationLauncherFactory!!.create(activityResultRegistry, this, this)
        consentController = ReconsiderConsentLauncher(
            ReconsiderConsentCallback(this),
            consentSettings!!.consentStore
        )

        // The no-argument Handler binds to the current thread's Looper, which is the main thread
        // in onCreate, so refreshRunnable runs on the UI thread.
        refreshHandler = Handler()
        // Started on each onResume and stopped in onPause only when the activity is finishing.
        screenTracker = UsageAccessWatcher(this, javaClass.getName())

        // The view model observes this lifecycle until onDestroy removes it.
        lifecycle.addObserver(viewModel!!)
        // Each LiveData drives one UI reaction: the reconsent prompt, the notification banner and
        // the hibernation warning.
        viewModel!!.reconsentVisible.observe(this, ReconsiderConsentObserver(this))
        viewModel!!.summaryState.observe(this, NotificationBannerObserver(this))
        viewModel!!.hibernationWarningVisible.observe(this, ConsentObserver(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Needs the viewModel set in onCreate; the !! throws if onCreate never got that far.
        lifecycle.removeObserver(viewModel!!)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Passes the new configuration to the drawer's toggle so its state matches the new
        // configuration.
        drawerToggle!!.drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super.onResume()

        // With autoRefresh off in setupTabs, the tabs do not follow adapter changes, so they are
        // rebuilt here from the page saved in onPause.
        val adapter = pagerAdapter
        if (adapter != null) {
            adapter.notifyDataSetChanged()
            setupTabs(getSharedPreferences("mdm_preferences", MODE_PRIVATE).getInt("SummaryLastPageViewed", 0))
        }

        // Resets the sync limits so each resume allows up to 10 syncs, at most one per minute.
        genericSyncCountPerResume = 0
        mLastPerformedGenericSyncTime = 0

        // Started again on every resume; onPause stops it only when the activity is finishing.
        screenTracker!!.startWatching()

        // Battery-optimization notice: state 2 logs an event and shows the persistent
        // notification; state 1 may schedule the non-persistent job; any other state, or state 1
        // when nothing is scheduled, cancels the existing notification.
        val checker = batteryChecker
        val context = checker.context
        val notificationMode = checker.whitelistState
        var notificationHandled = true
        if (notificationMode != 1) {
            if (notificationMode == 2) {
                checker.analyticsTracker.logEvent(
                    FirebaseEventsEnum.EVENT_EXCLUDE_FROM_BATTERY_OPTIMIZATION_PERSISTENT_NOTIFICATION_SHOWN
                )
                BatteryNotifications.showPersistentNotification(context, true)
            } else {
                notificationHandled = false
            }
        } else {
            // Only the first visit within 24 hours of the stored launch time schedules the job;
            // afterwards the shown flag, or the passed window, leads to cancelling the
            // notification instead.
            val preferences = checker.preferences
            if (!preferences.getBoolean("battery_nonpersistent_notification_shown", false)) {
                val currentTimeMillis = System.currentTimeMillis()
                // A missing launch time defaults to now, giving elapsed 0, which counts as inside
                // the 24-hour window.
                val elapsed = currentTimeMillis - checker.preferences.getLong("first_8_2_1_launch_time", currentTimeMillis)
                val unit = TimeUnit.HOURS
                if (elapsed < unit.toMillis(24)) {
                    val now = System.currentTimeMillis()
                    val firstLaunchTime = preferences.getLong("first_8_2_1_launch_time", now)
                    // Within the first 24 hours job 7 is scheduled for the 24-hour mark after the
                    // first launch, and the shown flag is stored.
                    val delay = unit.toMillis(24L) + firstLaunchTime - now
                    // Example: first launch 10 hours ago gives a delay of 14 hours; the flag is
                    // stored only when the delay is positive.
                    if (delay > 0L) {
                        Logger.trace("BatteryNotificationJob", "--> scheduleJob()")
                        val jobScheduler = context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler?
                        Logger.trace("BatteryNotificationJob", "getSystemService() -> JOB_SCHEDULER_SERVICE")
                        if (jobScheduler != null) {
                            // Job id 7 is persisted across reboots; showStartupDialogs cancels the
                            // same id once an in-app battery dialog has been shown.
                            val info = JobInfo.Builder(7, ComponentName(context, BatteryNotificationJob::class.java))
                                .setPersisted(true).setMinimumLatency(delay).build()
                            Logger.trace("BatteryNotificationJob", "<-- scheduleJob(New job scheduled)")
                            jobScheduler.schedule(info)
                        }
                        // Stored even when no JobScheduler is available, so scheduling is not
                        // retried on later resumes.
                        preferences.edit().putBoolean("battery_nonpersistent_notification_shown", true).apply()
                    }
                } else {
                    notificationHandled = false
                }
            } else {
                notificationHandled = false
            }
        }
        // Clears any battery notification still shown from an earlier state.
        if (!notificationHandled) {
            NotificationManagerCompat.from(this).cancel(BatteryNotifications.NOTIFICATION_ID)
        }

        drawerToggle!!.refreshMenu()

        val model = viewModel!!
        // Set by onSessionStart; the refresh runs in the view model's scope, and the flag is
        // cleared right after launching, not when the refresh finishes.
        if (model.refreshPending) {
            model.viewModelScope.launch { model.refreshHibernationState() }
            model.refreshPending = false
        }
    }

    /**
     * When the controller reports a database connection, this starts AppsActivity with CLEAR_TOP
     * and NEW_TASK.
     */
    override fun load() {
        if (controller!!.syncCheckDatabaseConnection()) {
            val intent = Intent(this, AppsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Every series made here has the Data category and is dated by lastRefreshDate, which must
     * already be set.
     */
    override fun createUsageSeries(plan: Plan?): IUsageSeries? {
        return SummarySeries(
            plan,
            lastRefreshDate!!,
            UsageCategoryEnum.Data
        )
    }

    /**
     * Only marks the view model; the refresh itself runs in the next onResume.
     */
    override fun onSessionStart() {
        viewModel!!.refreshPending = true
    }

    override fun onSessionEnd() {
    }

    /**
     * Only logs the hibernation-disable event; no state changes here.
     */
    override fun onSessionReset() {
        summaryAnalytics.logEvent(FirebaseEventsEnum.EVENT_SCREEN_HOME_HIBERNATION_DISABLE)
    }

    // BaseActivity.onComplete calls this hook once the engine connection completes.
    override fun showConsentFragment() = showStartupDialogs()

    /**
     * Runs three steps in order: the one-time multi-SIM notice, recording onboarding as complete,
     * then at most one battery-optimization prompt.
     */
    fun showStartupDialogs() {

        val isMultiSimSupportRemoved =
            controller!!.syncFetchPreference("is.multi.sim.support.removed", false.toString()) == "true"
        // Both preferences are read as strings; the dialog shows only when support was removed and
        // the notice has not been shown yet.
        if (controller!!.syncFetchPreference("is.multi.sim.support.removed.shown", "false") != "true" && isMultiSimSupportRemoved) {
            val dialog = AppDialog.newInstance(
                DialogType.MultiSimSupportRemovedDialog,
                null
            ) as MultiSimRemovedDialog
            // The button_orientation argument is set only when the dialog already has an arguments
            // bundle.
            val arguments = dialog.arguments
            if (arguments != null) {
                arguments.putInt("button_orientation", 0)
                dialog.arguments = arguments
            }
            dialog.show(supportFragmentManager, "MultiSimRemoveDialog")
            // Marked shown as soon as the dialog is displayed, so dismissing it without action
            // still prevents it from appearing again.
            controller!!.syncUpdatePreference("is.multi.sim.support.removed.shown", true.toString())
            NotificationManagerCompat.from(this).cancel(125)
        }

        // Onboarding completion is recorded in both stores each time this runs, not only the first
        // time.
        summaryAnalytics.logEvent(FirebaseEventsEnum.EVENT_SCREEN_ON_BOARDING_COMPLETED)
        val editor = getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit()
        editor.putBoolean("firstTimeOnSummary", false)
        editor.apply()
        controller!!.syncUpdatePreference("ONBOARDING_COMPLETE", "1")

        // Thresholds are checked from largest to smallest, and the loop stops at the first one
        // already shown or just shown; launched 30 hours ago with none shown, 168 is skipped, 24
        // fires and "24" is stored.
        val checker = batteryChecker
        if (checker.severity > 0) {
            // hours after the first launch at which the battery dialog is offered
            val dialogHours = intArrayOf(168, 24, 0)
            for (i in 0 until 3) {
                val hours = dialogHours[i]
                val preferences = checker.preferences
                val dialogShown: Boolean
                // A threshold is recorded by its hour count as a string in a string set.
                if (!preferences.getStringSet("in_app_battery_dialogs_shown", HashSet<String>())!!
                        .contains(hours.toString())
                ) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // The same missing-key default gives elapsed 0, so only the 0-hour threshold
                    // can fire; since it is always reached, it is the fallback for a first prompt.
                    if (currentTimeMillis - preferences.getLong("first_8_2_1_launch_time", currentTimeMillis)
                        < TimeUnit.HOURS.toMillis(hours.toLong())
                    ) {
                        dialogShown = false
                    } else {
                        val context = checker.context
                        val intent = Intent(context, BatteryOptimizer.getWhitelistActivity(context))
                        intent.putExtra("extra.show.onboarding.step.count", false)
                        context.startActivity(intent)
                        checker.analyticsTracker.logEvent(
                            FirebaseEventsEnum.EVENT_EXCLUDE_FROM_BATTERY_OPTIMIZATION_SYSTEM_DIALOG_SHOWN
                        )
                        val stringSet = preferences.getStringSet("in_app_battery_dialogs_shown", HashSet<String>())
                        // Copies the stored set before adding to it, because a set returned by
                        // SharedPreferences must not be modified in place.
                        val shownDialogs = HashSet<String>(stringSet!!)
                        shownDialogs.add(hours.toString())
                        preferences.edit().putStringSet("in_app_battery_dialogs_shown", shownDialogs).apply()
                        Logger.trace("BatteryNotificationJob", "--> unscheduleJob()")
                        val jobScheduler = context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler?
                        Logger.trace("BatteryNotificationJob", "getSystemService() -> JOB_SCHEDULER_SERVICE")
                        if (jobScheduler != null) {
                            // Cancels the job 7 that onResume schedules, so the non-persistent
                            // notification does not follow an in-app prompt.
                            jobScheduler.cancel(7)
                        }
                        dialogShown = true
                    }
                } else {
                    dialogShown = true
                }
                // A threshold that is already stored also stops the loop; with "24" stored, 0 is
                // never reached.
                if (dialogShown) {
                    return
                }
            }
        }
    }

    /**
     * Expects the new dialog to carry an arguments bundle; the !! throws otherwise.
     */
    override fun setMissingData(missingData: MissingData?) {
        val dialog = AppDialog.newInstance(DialogType.MissingDataDialog) as MissingDataDialog
        val dialogArgs: Bundle = dialog.arguments!!
        dialogArgs.putParcelable("missing_data", missingData)
        dialog.arguments = dialogArgs

        // Queued, not shown at once, so it waits behind any dialogs already pending.
        enqueueDialog(dialog, false)
    }

    /**
     * NewVelraNexDeviceDialog opens data allocation for the Mobile mode, and
     * MultiSimSupportRemovedDialog opens PlanActivity; other types only get the base handling.
     */
    override fun onDialogPositive(dialog: AppDialog) {
        super.onDialogPositive(dialog)

        when (dialog!!.dialogType) {
            DialogType.NewVelraNexDeviceDialog -> {
                val intent = Intent(this, DataAllocationActivity::class.java)
                // The enum is cast to Parcelable so the Parcelable overload of putExtra is chosen.
                intent.putExtra("ARG_PLAN_MODE_TYPE", PlanModeTypeEnum.Mobile as Parcelable)
                startActivity(intent)
            }

            DialogType.MultiSimSupportRemovedDialog -> startActivity(
                Intent(this, PlanActivity::class.java)
            )

            else -> {}
        }
    }

    override fun onDialogDismissed(dialog: AppDialog) {
        super.onDialogDismissed(dialog)

        when (dialog!!.dialogType) {
            DialogType.NewVelraNexDeviceDialog,
                DialogType.MultiSimSupportRemovedDialog -> {
                dialog.dismiss()
            }

            // Dismissing the missing-data dialog leads straight to the mobile plan setup step.
            DialogType.MissingDataDialog ->
                startSetPlanActivity(SetPlanActivity.SetupStep.SetMobilePlan)
            else -> {}
        }
    }

    /**
     * Returns the first series that matches mode, shared flag and category, or null; the category
     * is compared by identity, which suits enum constants.
     */
    override fun getSummarySeries(
        planModeType: PlanModeTypeEnum,
        category: UsageCategoryEnum?,
        isShared: Boolean
    ): SummarySeries? {
        for (s in getUsageSeries()) {
            if (s.getPlanModeType() == planModeType && s.getBasePlanConfig().isShared == isShared) {
                val summarySeries = s as SummarySeries
                if (summarySeries.category === category) {
                    return summarySeries
                }
            }
        }
        return null
    }

    /**
     * Returns every stored plan, plus the VelraNex Mobile config when the account is active right
     * now.
     */
    override fun getAllPlans(): ArrayList<Any?> {
        val list = ArrayList<Any?>(controller!!.syncFetchAllPlans())

        // hasActiveAccount keeps this first answer for the activity's lifetime, while the check
        // below runs fresh on each call.
        if (!checkedForActiveAccount) {
            checkedForActiveAccount = true
            hasActiveAccount = controller!!.syncGetIsVelraNexActive()
        }

        if (controller!!.syncGetIsVelraNexActive()) {
            list.add(controller!!.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile))
        }

        return list
    }

    /**
     * Adds one response to its series according to the request kind stored for its guid; a guid
     * with no kind skips that but still leaves the pending maps.
     */
    override fun handleUsageResponse(plan: Plan?, response: UsageResponse) {
        val guid = response.guid
        val requestType = requestTypes.get(guid)
        if (null != requestType) {
            val series = getOrCreateSeries(plan, response.usageCategory) as SummarySeries
            series.category = response.usageCategory
            when (requestType) {
                // Base and peak totals add up, so several configs merged into one series sum their
                // usage.
                REQUEST_TYPE_BASE ->
                    series.baseUsage += response.totalUsage

                REQUEST_TYPE_PEAK ->
                    series.peakUsage += response.totalUsage

                REQUEST_TYPE_LIMIT -> {
                    val usage = response.totalUsage
                    series.extras.add(usage)
                }

                // Shared plans sum all device totals into the base; e.g. devices reporting 100 and
                // 50 give a base of 150 plus a per-device map entry for each.
                REQUEST_TYPE_PER_DEVICE -> {
                    val usage = response.totalUsage
                    series.baseUsage += usage
                    series.deviceUsages.put(response.device, usage)
                }

                // Only the first entry of the per-app usage map is used; its list replaces the
                // series' usages.
                REQUEST_TYPE_USAGE_ADVISOR_FETCH_PER_APP -> {
                    if (response.appUsage.usage.entries.iterator().hasNext()) {
                        val entry = response.appUsage.usage.entries.iterator().next()
                        series.usages = entry.value
                        Logger.d("SummaryActivity", "RecentApps - Plan: " + plan!!.planModeType)
                        for (usage in entry.value) {
                            val localizedDisplayName = usage.appVersion.localizedDisplayName
                            val egressUsage = usage.egressUsage
                            Logger.d(
                                "SummaryActivity",
                                "RecentApps - app:" + localizedDisplayName + " usage:" + (usage.ingressUsage + egressUsage)
                            )
                        }
                    }
                }
            }
        }
        // Dropping the guid from both maps shrinks the pending set; refreshIfEmpty then reacts
        // when nothing is left.
        pendingResponses!!.remove(guid)
        requestTypes.remove(guid)
        refreshIfEmpty()

        Logger.d(
            "SummaryActivity",
            "onFetchUsageCompleteForPlanConfig. UsageCategory: " + response.usageCategory + ", requestType: " + requestType + ". usage: " + response.totalUsage
        )
    }

    override fun onUsageResponse(response: UsageResponse) {
        val guid = response.guid
        // Responses whose guid is not pending are logged and ignored.
        if (!pendingResponses!!.containsKey(guid)) {
            Logger.d("SummaryActivity", Logger.format("Request [%s] no longer required", guid))
            return
        }

        val plan = pendingResponses!!.get(response.guid) as Plan?
        handleUsageResponse(plan, response)
    }

    /**
     * The base class handles the result first; then dialogs and the usage reload run only for Ok.
     */
    override fun onSuccess(responseCode: ServerResponseCodeEnum?) {
        super.onSuccess(responseCode)

        // Once the account is seen inactive, the recreate and page-reload paths in
        // refreshUsageSeries stay off for this activity instance.
        if (!controller!!.syncGetIsVelraNexActive()) {
            recreateSuppressed = true
        }

        if (responseCode == ServerResponseCodeEnum.Ok) {
            // Each Ok counts toward the per-resume limit of 10 syncs checked in
            // refreshUsageSeries.
            genericSyncCountPerResume++
            if (controller!!.syncFetchPreference("shared_plan_device_added", "0") == "1") {
                // The flag is reset before the dialog is shown, so each device addition produces
                // one dialog.
                controller!!.syncUpdatePreference("shared_plan_device_added", "0")
                showDialogOfType(DialogType.NewVelraNexDeviceDialog)
            }
            // Moves the dialog queue along after the possible new-device dialog.
            showNextDialog(null)
        }
        // The Ok check repeats in onServerSuccess, which reloads the usage data.
        onServerSuccess(responseCode)
    }

    fun onServerSuccess(responseCode: ServerResponseCodeEnum?) {

        if (responseCode == ServerResponseCodeEnum.Ok) {
            reloadUsageData()
        }
    }

    /**
     * The editor is created before the null check, but apply runs only when a pager exists.
     */
    @SuppressLint("CommitPrefEdits")
    override fun onPause() {
        super.onPause()

        // Removing the pending refresh stops reloads while the screen is not visible.
        val handler = refreshHandler
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable)
        }

        // onResume and the first adapter build read this page back, so the selected tab survives
        // leaving the screen.
        val editor = getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit()
        if (null != pager) {
            editor.putInt(
                "SummaryLastPageViewed",
                pager!!.getCurrentItem()
            )
            editor.apply()
        }

        // The watcher keeps running across an ordinary pause and stops only when the activity is
        // finishing.
        if (isFinishing) {
            screenTracker!!.stopWatching()
        }

        controller!!.syncUpdatePreference("ONBOARDING_COMPLETE", "1")
    }

    override fun requestUsageForPlan(plan: Plan) {
        // Shared plans only get per-device totals; other plans get timestamp, base, peak and,
        // unless Wifi, per-app requests.
        if (plan.isShared) {
            fetchPlanUsage(plan)
        } else {
            val config = plan as PlanConfig
            val list = Collections.singletonList(config)
            val usageCategory = UsageCategoryEnum.Data

            // the limit timestamp is read from the in-process engine's store
            val guid = DeviceUtils.generateUuid()
            val connector = controller!!.dataManager
            // The timestamp task starts only when the connector has a view.
            if (connector.view != null) {
                FetchTimestampTask(guid, list, usageCategory, ServiceLocator.getInstance(), connector.view).execute()
            }

            pendingResponses!!.put(guid, config)
            requestTypes.put(guid, REQUEST_TYPE_TIMESTAMP)

            // The base request covers the plan period that contains lastRefreshDate.
            fetchPlanUsage(plan)

            // The peak request spans the Daily interval boundaries that TimeUtils gives for
            // lastRefreshDate.
            val start = TimeUtils.clampDateToIntervalBoundary(
                lastRefreshDate,
                IntervalTypeEnum.Daily,
                1,
                null,
                PeriodBoundary.StartBoundary
            )
            val end = TimeUtils.clampDateToIntervalBoundary(
                lastRefreshDate,
                IntervalTypeEnum.Daily,
                1,
                null,
                PeriodBoundary.EndBoundary
            )
            requestUsage(
                start.getTime(),
                end.getTime(),
                config,
                usageCategory,
                REQUEST_TYPE_PEAK
            )

            // Wifi plans get no per-app request.
            if (plan.getPlanModeType() !== PlanModeTypeEnum.Wifi) {
                val endTime = System.currentTimeMillis()
                // Covers the 4 hours before now: start = now − 4 × 3,600,000 ms = now − 14,400,000
                // ms.
                val startTime = endTime - TimeUnit.HOURS.toMillis(1L) * 4L
                val appQuery = controller!!.asyncFetchUsageWithInterval(
                    startTime, endTime, Collections.singletonList(config),
                    usageCategory,
                    UsageFilterEnum.NonZeroRatedWithUsagePermission,
                    usageFragmentEnabled,
                    true,
                    getCurrentIntervalType(),
                    getPlanStartDate()
                )

                // Registered like the other requests so that handleUsageResponse can route the
                // per-app result.
                this.pendingResponses!!.put(appQuery, config)
                this.requestTypes.put(
                    appQuery,
                    REQUEST_TYPE_USAGE_ADVISOR_FETCH_PER_APP
                )
            }
        }
    }

    /**
     * Both bounds come from the plan's own period around lastRefreshDate.
     */
    fun fetchPlanUsage(plan: Plan) {
        val currentIntervalStart: Date =
            plan.clampToPeriodBoundary(lastRefreshDate, PeriodBoundary.StartBoundary)
        val currentIntervalEnd: Date =
            plan.clampToPeriodBoundary(lastRefreshDate, PeriodBoundary.EndBoundary)
        // Shared plans get one request per VelraNex device, each mapped to the same plan; the
        // replies come through onVelraNexResponse.
        if (plan.isShared) {
            for (device in controller!!.syncFetchAllVelraNexDevices()) {
                Logger.d(
                    "SummaryActivity",
                    Logger.format(
                        "Fetching usage for [%d] [%s]",
                        device.id,
                        device.serverDeviceId
                    )
                )

                val query = controller!!.asyncFetchUsageForVelraNexDevice(
                    currentIntervalStart.getTime(),
                    currentIntervalEnd.getTime(), device
                )
                pendingResponses!!.put(query, plan)
                requestTypes.put(
                    query,
                    REQUEST_TYPE_PER_DEVICE
                )
            }
        } else {
            // Plans that are not shared must be PlanConfig instances for this cast.
            requestUsage(
                currentIntervalStart.getTime(),
                currentIntervalEnd.getTime(),
                plan as PlanConfig,
                UsageCategoryEnum.Data,
                REQUEST_TYPE_BASE
            )
        }
    }

    /**
     * Expects the adapter's pages list to hold at least as many pages as the tab count.
     */
    fun setupTabs(selectedIndex: Int) {
        // autoRefresh false means the tabs do not follow later adapter changes, which is why
        // onResume calls this again.
        tabLayout!!.setupWithViewPager(pager, false)
        for (i in 0 until tabLayout!!.tabCount) {
            val view: View = getLayoutInflater()
                .inflate(R.layout.tab_icon_with_text, tabLayout, false) as ViewGroup
            val icon: TextView = view.findViewById<IcomoonIcon>(R.id.tab_icon)!!
            val adapter = pagerAdapter!!
            val pages = adapter.pages
            // Each tab's icon glyph comes from its page's plan mode and shared flag, and its title
            // from the adapter.
            val planModeType = (pages[i] as UsagePagerAdapter.Page).planModeType
            val isShared = (pages[i] as UsagePagerAdapter.Page).isShared
            icon.text = PlanModeIcon.getGlyph(adapter.context, planModeType, isShared)
            val tab = tabLayout!!.getTabAt(i)
            if (tab != null) {
                tab.setText(pagerAdapter!!.getPageTitle(i))
                tab.customView = view
            }
        }
        // An index with no tab leaves the selection and typeface unchanged.
        val tab = tabLayout!!.getTabAt(selectedIndex)
        if (tab != null) {
            tab.select()
            CustomTabLayout.setTabTypeface(tab, 1)
        }
    }

    /**
     * Sends one NonZeroRatedOnly fetch for a single config and records its guid under the given
     * kind.
     */
    fun requestUsage(
        start: Long, end: Long, cfg: PlanConfig?,
        category: UsageCategoryEnum?, requestType: Int
    ) {
        val query = controller!!.asyncFetchUsage(
            start,
            end,
            category,
            UsageFilterEnum.NonZeroRatedOnly,
            Collections.singletonList(cfg)
        )

        pendingResponses!!.put(query, cfg)
        requestTypes.put(query, requestType)
    }

    /**
     * All the work runs only while the controller reports a database connection; the base refresh
     * and the duration log run in any case.
     */
    override fun refreshUsageSeries() {
        if (controller!!.syncCheckDatabaseConnection()) {
            // With an active account and exactly 9 series, and recreation not suppressed, the
            // activity is recreated before the next refresh is scheduled.
            if (hasActiveAccount && getUsageSeries().size == 9 && !recreateSuppressed) {
                super.recreate()
                return
            }
            val handler = refreshHandler!!
            val runnable = refreshRunnable
            // Removing first keeps at most one pending refreshRunnable.
            handler.removeCallbacks(runnable)
            refreshHandler!!.postDelayed(runnable, RefreshConfig.REFRESH_DELAY)
            // The adapter is built once, on the first refresh that has series; later refreshes
            // reuse it.
            if (pagerAdapter == null && getUsageSeries().size != 0) {
                val sharedPreferences = getSharedPreferences("mdm_preferences", MODE_PRIVATE)
                var index: Int
                if (showSecondPage) {
                    index = if (pager!!.childCount == 4) 1 else 0
                } else {
                    index = sharedPreferences.getInt("SummaryLastPageViewed", 0)
                }
                // A saved index past the end falls back to 0; e.g. saved page 5 with 3 series
                // opens page 0.
                if (index >= getUsageSeries().size) {
                    index = 0
                }
                val adapter = UsagePagerAdapter(this, supportFragmentManager, getUsageSeries())
                pagerAdapter = adapter
                pager!!.adapter = adapter
                setupTabs(index)
                // Keeps up to three pages on each side of the current page alive, so their
                // fragments can be reloaded below.
                pager!!.offscreenPageLimit = 3
                pager!!.currentItem = index
                // Sets the queueLimit bit that onCreate cleared.
                queueLimit = queueLimit or 2
                // Without an active account, the dialog queue is moved along once the pager
                // exists.
                if (!hasActiveAccount) {
                    showNextDialog(null)
                }
            }
            if (getUsageSeries() == null) {
                pager!!.visibility = View.INVISIBLE
            } else {
                pager!!.visibility = View.VISIBLE
            }
            if (pagerAdapter != null && !recreateSuppressed) {
                // Any of these series-count combinations recreates the activity instead of
                // reloading pages; once this branch recreates, nothing below it runs.
                if (!controller!!.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile).isConfigured && getUsageSeries().size == 10
                    || hasActiveAccount && getUsageSeries().size == 9
                    || !hasActiveAccount && getUsageSeries().size == 10
                ) {
                    super.recreate()
                    return
                }
                // Each page's fragment reloads from the updated series.
                for (page in pagerAdapter!!.pages) {
                    (page as UsagePagerAdapter.Page).fragment.reload()
                }
            }
            val currentTimeMillis = System.currentTimeMillis()
            // A sync starts only for an active account, at least one minute after the previous
            // one, and while fewer than 10 Ok results have arrived since resume.
            if (controller!!.syncGetIsVelraNexActive()
                && currentTimeMillis - mLastPerformedGenericSyncTime >= TimeUnit.MINUTES.toMillis(1L)
                && genericSyncCountPerResume < 10
            ) {
                mLastPerformedGenericSyncTime = currentTimeMillis
                Logger.d("SummaryActivity", "mGenericSyncCountPerResume: " + genericSyncCountPerResume)
                controller!!.asyncRefreshUsage()
            }
        }
        // Logged as the time since lastRefreshDate, which must be set.
        super.refreshUsageSeries()
        Logger.d(
            "SummaryActivity",
            Logger.format("Refresh duration [%d ms]", System.currentTimeMillis() - lastRefreshDate!!.time)
        )
    }

    /**
     * Only device usage replies are handled here; other request types get only the base handling.
     */
    override fun onVelraNexResponse(response: VelraNexResponse) {
        super.onVelraNexResponse(response)

        when (response.requestType) {
            VelraNexRequestTypeEnum.FetchUsageForVelraNexDevice -> {
                val guid = response.guid
                if (!pendingResponses!!.containsKey(guid)) {
                    Logger.d("SummaryActivity", Logger.format("Request [%s] no longer required", guid))
                    return
                }

                val plan = pendingResponses!!.get(guid) as Plan?
                val usageResponse = UsageResponse()
                // The reply is turned into a Data TotalUsage response carrying its device, so the
                // per-device branch of handleUsageResponse can record it.
                usageResponse.guid = guid
                usageResponse.contentType = UsageResponseTypeEnum.TotalUsage
                usageResponse.totalUsage = response.getUsage()
                usageResponse.device = response.getVelraNexDevice()
                usageResponse.usageCategory = UsageCategoryEnum.Data

                handleUsageResponse(plan, usageResponse)
            }

            else -> {}
        }
    }

    /**
     * Series are keyed by getSeriesKey: the first plan with a key creates the series, and later
     * plans with the same key are added to it.
     */
    override fun getOrCreateSeries(
        plan: Plan?,
        category: UsageCategoryEnum?
    ): IUsageSeries? {
        var series: IUsageSeries? = null
        // A null plan yields null.
        if (plan != null) {
            val seriesKey = getSeriesKey(plan, category)
            series = usageSeriesMap.get(seriesKey) as IUsageSeries?
            if (series == null) {
                val summarySeries = SummarySeries(
                    plan,
                    lastRefreshDate!!,
                    category
                )
                series = summarySeries
                // Visibility comes from the saved setting when the series is created; the series
                // is then stored in usageSeriesMap.
                summarySeries.visible = isSeriesVisibleSetting(series)
                usageSeriesMap.put(seriesKey, series)
            } else {
                series.addPlanConfig(plan)
            }
        }
        return series
    }

    /**
     * Example: a shared Mobile plan with category Data gives "true_Mobile_Data"; a null category
     * formats the Data constant instead of a name.
     */
    override fun getSeriesKey(plan: Plan, category: UsageCategoryEnum?): String {
        return String.format(
            "%s_%s_%s",
            plan.isShared.toString(),
            plan.planModeType.name,
            if (category == null) UsageCategoryEnum.Data else category.name
        )
    }

    /**
     * Only when the account is not active and the plan is Mobile does this fill in times;
     * otherwise the MissingData keeps its defaults.
     */
    override fun getMissingData(plan: Plan): MissingData {
        val missingData = MissingData()
        if (!controller!!.syncGetIsVelraNexActive()
            && plan.getPlanModeType() === PlanModeTypeEnum.Mobile
        ) {
            for (s in getUsageSeries()) {
                val series = s as SummarySeries
                if (series.category === UsageCategoryEnum.Data) {
                    // endTime becomes the earliest cutoff among Data series that lies before its
                    // current value.
                    val exhaustedDate: Date? = series.cutoffDate
                    if (exhaustedDate != null) {
                        if (exhaustedDate.time < missingData.endTime) {
                            missingData.endTime = exhaustedDate.time
                        }
                    }

                    // For Mobile series, startTime becomes the start of the plan's period around
                    // the series start, and a later matching series overwrites it.
                    if (s.getPlanModeType() === PlanModeTypeEnum.Mobile) {
                        val date: Date = series.startDate
                        if (plan.isConfigured && plan.isActiveAtTime(date)) {
                            val baseStartDate: Date =
                                plan.clampToPeriodBoundary(date, PeriodBoundary.StartBoundary)
                            val baseEndDate: Date =
                                plan.clampToPeriodBoundary(date, PeriodBoundary.EndBoundary)
                            val limitDate: Date? = plan.usageLimitAdjustmentDate

                            // The period start is used when there is no limit adjustment date or
                            // it lies outside [start, end); e.g. period 1st–30th with an
                            // adjustment on the 10th leaves startTime as it is.
                            if (null == limitDate || limitDate.time < baseStartDate.time || limitDate.time >= baseEndDate.time) {
                                missingData.startTime = baseStartDate.time
                            }
                        }
                    }
                }
            }
        }
        return missingData
    }

    /**
     * Roaming goes to the roaming setup step; every other mode opens PlanActivity marked as a new
     * plan.
     */
    override fun selectPlanMode(planModeType: PlanModeTypeEnum) {
        when (planModeType) {
            PlanModeTypeEnum.Roaming -> startSetPlanActivity(SetPlanActivity.SetupStep.SetRoamingPlan)
            else -> {
                val extras = Bundle()
                extras.putBoolean("intent.new.plan", true)

                val intent = Intent(this, PlanActivity::class.java)
                intent.putExtras(extras)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    /**
     * Records the limit cutoff for a non-shared plan and sends the LIMIT request that counts usage
     * since then.
     */
    override fun onTimestampResponse(response: TimestampResponse) {
        val guid = response.guid
        if (!pendingResponses!!.containsKey(guid)) {
            Logger.d("SummaryActivity", Logger.format("Request [%s] no longer required", guid))
            return
        }

        // Only requestUsageForPlan registers timestamp guids, and it maps them to PlanConfig
        // values, so this cast holds for them.
        val plan = pendingResponses!!.get(response.guid) as PlanConfig
        val series = getOrCreateSeries(
            plan,
            response.usageCategory
        ) as SummarySeries
        series.category = response.usageCategory

        val date: Date = Date(response.timestamp)
        // A zero timestamp changes neither the cutoff nor the entries and sends no LIMIT request.
        if (response.timestamp != 0L) {
            val cutoff: Date? = series.cutoffDate
            // The cutoff keeps the earliest timestamp; with a cutoff of 1000, a timestamp of 800
            // replaces it and 1200 does not.
            if ((cutoff == null) || (response.timestamp < cutoff.time)) {
                series.cutoffDate = date
            }
        }

        // query usage from the limit start date up to now
        val usageCategory = response.usageCategory
        var periodLength = 0L
        if (response.timestamp != 0L) {
            val now = Date()
            val startDate: Date =
                getLimitStartDate(plan, now, Date(response.timestamp))
            // The query ends at the start of the current hour.
            val requestGuid = controller!!.asyncFetchUsage(
                startDate.time,
                TimeUtils.getStartOfHour(now).getTime(),
                usageCategory,
                UsageFilterEnum.NonZeroRatedOnly, Collections.singletonList(plan)
            )
            pendingResponses!!.put(requestGuid, plan)
            requestTypes.put(requestGuid, REQUEST_TYPE_LIMIT)
            // Example: start 09:00 and now 11:40 give end 11:00 and a period of 7,200,000 ms.
            val end: Date = TimeUtils.getStartOfHour(now)
            // The forecast's history period is the span from the limit start to normalized now. It
            // is recorded only when positive, together with a LIMIT request over the same span.
            periodLength = end.getTime() - startDate.time
        }

        // When the start is inside the current hour the length is zero or negative, so no entry is
        // added, though the LIMIT request has still been sent.
        if (periodLength > 0) {
            series.entries.add(periodLength)
        }

        // Like handleResponse, this path removes the timestamp guid and then checks whether
        // any requests remain.
        pendingResponses!!.remove(guid)
        // Leaves the timestamp guid out of both maps, as the other handlers do for their guids.
        requestTypes.remove(guid)
        refreshIfEmpty()
    }

    /**
     * Usage counts toward the limit from the limit date when it lies in the current period of
     * the plan, otherwise from the start of that period.
     */
    private fun getLimitStartDate(plan: Plan, now: Date, limitDate: Date): Date {
        // Example: a period starting on the 1st with a limit date on the 10th gives the 10th; a
        // limit date in the previous period gives the 1st.
        val periodStart: Date = plan.clampToPeriodBoundary(now, PeriodBoundary.StartBoundary)
        // A limit date equal to the period start is not after it, so the period start is returned.
        return if (limitDate.after(periodStart)) limitDate else periodStart
    }

    /**
     * REQUEST_TYPE_* values are stored in requestTypes and switched on in handleUsageResponse.
     */
    companion object {
        const val INITIAL_INDEX = 0

        // request types stored per pending request guid
        private const val REQUEST_TYPE_BASE = 0
        private const val REQUEST_TYPE_PEAK = 1
        /**
         * Timestamp requests are handled by onTimestampResponse, so handleUsageResponse has no
         * branch for this value.
         */
        private const val REQUEST_TYPE_TIMESTAMP = 2
        private const val REQUEST_TYPE_LIMIT = 3
        private const val REQUEST_TYPE_PER_DEVICE = 4
        private const val REQUEST_TYPE_USAGE_ADVISOR_FETCH_PER_APP = 5
    }
}
