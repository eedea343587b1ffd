/*
 * An abstract activity base that shows usage for the user's plans over a chosen period, with
 * optional alignment to one billing plan. The period end and start are derived from the selected
 * plan or the time scale and cached in fields until refreshPeriod or a plan change replaces them.
 * setLoading(true) leads to reloadUsageData, which sends one asynchronous fetch per non-shared
 * plan and records its GUID in pendingResponses; each onUsageResponse fills a series keyed by plan
 * mode, and the series are refreshed once nothing is pending. onResume registers the activity as
 * the data manager's view and response handler, and onPause detaches it, removes the observers and
 * hides the spinner. Shared-plan server responses arrive through onVelraNexResponse on the UI
 * thread and become dialogs or calls to the overridable onVelraNexError hook.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import androidx.core.app.ActivityCompat;

import alarms.AlarmManager;

import app.analytics.AnalyticsTracker;
import app.analytics.SyncStatusManager;

import listeners.UsageViewActivityBase;

import app.battery.AppSettings;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;
import com.velnovel.android.mdm.client.common.data.UsageSeries;
import com.velnovel.android.mdm.client.common.data.UsageStat;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.LoadingSpinnerDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.VelraNexServerErrorDialog;
import com.velnovel.android.mdm.client.common.dialog.TriggeredAlertDialog;
import com.velnovel.android.mdm.client.common.events.ClientEvents;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;
import com.velnovel.android.mdm.service.entities.AppPermission;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;
import com.velnovel.android.mdm.service.entities.VelraNexTriggeredAlert;
import com.velnovel.android.mdm.service.entities.TimestampResponse;
import com.velnovel.android.mdm.service.entities.TriggeredAlert;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.UsageResponse;
import com.velnovel.android.mdm.service.entities.UsageResponseTypeEnum;
import com.velnovel.android.mdm.service.utils.AlarmRuleType;
import com.velnovel.android.mdm.service.utils.AppPermissionUtils;
import com.velnovel.android.mdm.service.utils.AppVersionUtils;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;
import com.velnovel.android.mdm.service.utils.DeviceUtils;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import app.plan.VelraNexController;
import app.db.upgrade.PersistentStoreManager;
import app.plan.PlanConfigLoader;

import app.context2.ServiceLocator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import app.dataplan.ui.DateHeaderFragment;
import app.dataplan.ui.LegendFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import app.hibernation.Logger;

import app.chart.IntervalMenuBuilder;

import usage.model.UpdateVersion;
import usage.model.UsageQuery;

import app.network.NetworkContextMonitor;

import app.phoenix.PhoenixController;

import plans.Alert;
import plans.Plan;
import plans.VelraNexListener;
import plans.UsageResponseListener;

import events.MonitorType;

import app.utils.UsageAccessUtil;

import app.plan.view.IntervalFilter;
import app.plan.view.UsageView;
import app.plan.view.UsageViewHost;

/**
 * This class only reads the gating flags chartEnabled, timelineEnabled, usageFragmentEnabled and
 * progressBarEnabled, and all of them start false, so while they stay false the plan selector,
 * date header, legend fragment and progress bar are left untouched.
 */
public abstract class UsageViewBaseActivity extends UsageViewActivityBase
        implements UsageView, IntervalFilter, UsageViewHost, VelraNexListener,
        UsageResponseListener {

    /**
     * Two days, which is 172,800,000 ms. onComplete offers the rate dialog only once more than
     * this has passed since the stored first epoch.
     */
    public static final long rateAppDelayMillis = TimeUnit.DAYS.toMillis(2);
    /**
     * Once the spinner dialog is shown, a non-immediate hide keeps it up for at least 1000 ms in
     * total.
     */
    public static final long minSpinnerShowMillis = TimeUnit.SECONDS.toMillis(1);
    /**
     * A requested spinner appears only if it is still requested 1000 ms later, so a request that
     * finishes sooner shows no spinner.
     */
    public static final long spinnerDelayMillis = TimeUnit.SECONDS.toMillis(1);

    /**
     * Static, so it is shared by every instance in the process. The forced widget update in
     * onComplete runs only while it is false, and onResume also sets it when the activity is not
     * the task root.
     */
    public static boolean widgetsUpdated = false;
    /**
     * Query parameters of the last reload. setLoading compares it with a fresh snapshot to detect
     * a change of period, category or interval while loading; onPause sets it to null so that
     * stopping does not start a new load.
     */
    public UsageQuery lastRequestSnapshot;
    public boolean showUsageEnabled = false;
    /**
     * The aligned billing plan. While it is null, the interval type falls back to timeScale and no
     * plan start is passed to the boundary calculations.
     */
    public PlanConfig selectedPlan;
    public boolean multiSeriesMode = true;
    /**
     * Lazily computed by getPeriodEndDate and replaced by refreshPeriod; getPeriodStartDate is
     * derived from it.
     */
    public Date periodEndDate;
    public boolean chartEnabled;
    public Date periodStartDate;
    public DateHeaderFragment dateHeaderFragment;
    /**
     * Earliest usage date. It is computed once by getUsageStartDate and reset to null by
     * PlanChangeObserver.
     */
    public Date cachedStartDate;
    public Date cachedEndDate;
    public boolean usageFragmentEnabled;
    public boolean listEnabled;
    public boolean legendEnabled;

    /**
     * Interval used when no plan is aligned. It is persisted per activity class under "Time Scale"
     * and restored in onComplete.
     */
    public IntervalTypeEnum timeScale = IntervalTypeEnum.Daily;

    public boolean timelineEnabled;
    public IntervalMenuBuilder planSelectorHelper;
    /**
     * Cache of getBillingPlans. Setting it to null forces a rebuild from the controller on the
     * next call.
     */
    public ArrayList billingPlanList;
    public SmoothProgressBar progressBar;
    public boolean refreshPending;
    /**
     * Tracks the loading state rather than the spinner dialog; setLoading compares it with the
     * requested state to detect a transition.
     */
    public boolean spinnerVisible;
    public boolean dateRangeChanged;

    /**
     * The three observers are added to ClientEvents in onComplete and removed in onPause, so they
     * receive events only in between.
     */
    public final IdleObserver usageObserver = new IdleObserver();
    public final DateRangeObserver dateObserver = new DateRangeObserver();
    public final PlanChangeObserver planObserver = new PlanChangeObserver();
    public LegendFragment legendFragment;
    /**
     * Sorted view of the series map values. It is set to null whenever the map may have changed,
     * so getUsageSeries sorts again.
     */
    public ArrayList<IUsageSeries> sortedSeries;
    /**
     * Keyed by getSeriesKey, which by default is the plan mode name, so several plans of the same
     * mode share one series.
     */
    public HashMap<String, IUsageSeries> usageSeriesByKey;
    public SeriesComparator seriesComparator = null;
    public Date lastRefreshDate;
    public boolean showPerAppUsage;
    /**
     * Last state passed to updateSpinner. The delayed runnables check it, so a hide that comes
     * within the delay stops the show.
     */
    public boolean spinnerRequested = false;
    /**
     * Wall-clock time at which the spinner dialog was shown, used to work out how long it must
     * stay visible.
     */
    public long spinnerShownAt;
    public boolean progressBarEnabled;
    public boolean googleServicesSuppressed = false;
    /**
     * Indicates whether a request to display the permission is pending
     */
    public boolean pendingPermissionDialog;
    /**
     * Read in refreshUsageSeries as isFirstTime, and carried over when the permission dialog has
     * to wait for the database.
     */
    public boolean permissionDialogWasShown;
    public boolean velraNexNoLongerInGroup;

    /**
     * Maps each request GUID returned by the controller to the Plan it was sent for.
     * requestUsageForPlan fills it and handleUsageResponse empties it; refreshUsageSeries runs
     * only when it is empty.
     */
    public final HashMap pendingResponses = new HashMap();

    public UsageCategoryEnum usageCategory = UsageCategoryEnum.Data;
    /**
     * Fixed filter passed to every usage fetch and used for series totals. It is not part of the
     * request snapshot.
     */
    public final UsageFilterEnum usageFilter = UsageFilterEnum.NonZeroRatedOnly;

    // UI thread posted messages
    public Handler handler;
    public boolean showPermissionPopup;
    /**
     * Reference date for refreshPeriod. It is saved to preferences by storeOrientationStartDate,
     * restored in onCreate and removed in onPause; null means now.
     */
    public Date orientationChangeStartDate;
    public boolean usagePermissionNeeded;
    public AppSettings batteryChecker;
    public AnalyticsTracker analyticsTracker;

    /**
     * A success goes to handleVelraNexSuccess. While dialogFlag is set, an error goes straight
     * to onVelraNexError with no dialog. Otherwise a dialog is queued. PIN fetches answered Gone
     * or NotFound get the pin not recognised text. DataIsRoamingOnly goes to onVelraNexError
     * with no dialog. Every other failure gets the generic error text.
     */
    public static void handleVelraNexError(UsageViewBaseActivity activity, VelraNexResponse response) {
        if (response.getWasSuccessful())
        {
            activity.handleVelraNexSuccess(response);
            return;
        }

        if (activity.dialogFlag)
        {
            activity.onVelraNexError(response);
            return;
        }

        Resources resources = activity.getResources();
        String notificationContent = null;
        VelraNexRequestTypeEnum requestType = response.getRequestType();

        switch (requestType) {
            case SendGroupFetchRequestWithPin:
            case SendGroupFetchServerIdOnlyRequestWithPin: {
                if (response.getServerResponseCode() == ServerResponseCodeEnum.Gone
                        || response.getServerResponseCode() == ServerResponseCodeEnum.NotFound) {
                    notificationContent = resources.getString(R.string.OnBoarding_Shared_PinNotRecognized);
                    break;
                }
            }
            // PIN fetch requests with a code other than Gone or NotFound fall through to here as
            // well.
            default:
                if (response.getServerResponseCode() == ServerResponseCodeEnum.DataIsRoamingOnly) {
                    activity.onVelraNexError(response);
                } else {
                    notificationContent = resources.getString(R.string.Notification_Error_SomethingWentWrongMessage);
                }
        }
        // The content stays null only on the roaming-only path, where onVelraNexError has already
        // been called and no dialog is queued.
        if (notificationContent != null)
        {
            activity.showNextDialog(VelraNexServerErrorDialog.newInstance(notificationContent, requestType, response));
        }
    }

    /**
     * Turning loading on is ignored while the database connection check fails. A reload starts on
     * an off-to-on transition, or while already loading if the parameters differ from the last
     * snapshot. When loading is turned off but the period or interval changed during the load, the
     * method calls itself with true to load again. Example: the user moves to the previous day
     * mid-load; the stop call finds a snapshot mismatch and starts a second load.
     */
    public final void setLoading(boolean loading) {
        if (loading && !controller.syncCheckDatabaseConnection()) {
            return;
        }
        // reloadUsageData stores a new snapshot, so after a reload the same parameters compare
        // equal and a repeated setLoading(true) does nothing.
        if (spinnerVisible != loading || loading && lastRequestSnapshot != null
                && !lastRequestSnapshot.equals(buildRequestSnapshot())) {
            spinnerVisible = loading;
            setProgressBarActive(loading);
            if (loading) {
                reloadUsageData();
            } else if (lastRequestSnapshot != null && !lastRequestSnapshot.equals(buildRequestSnapshot())) {
                setLoading(true);
            }
        }
        if (refreshPending && !loading) {
            refreshPending = false;
        }
    }

    /**
     * Acts only when a different plan reference is passed. The preference keeps the plan id, or -1
     * for none. The selector index is the plan's position in the billing list; a plan not found
     * there gets -1 and the selection is reset to null while the stored id remains. Example:
     * passing a Wi-Fi plan with id 7 stores "7" but leaves selectedPlan null, because Wi-Fi plans
     * are never billing plans.
     */
    public final void setSelectedPlan(PlanConfig plan) {
        if (selectedPlan != plan) {
            selectedPlan = plan;
            int index;
            if (selectedPlan == null) {
                index = -1;
                storePreference("Aligned Plan Id", String.valueOf(-1));
            } else {
                storePreference("Aligned Plan Id", String.valueOf(selectedPlan.getId()));
                index = getBillingPlans().indexOf(selectedPlan);
            }
            if (chartEnabled) {
                IntervalMenuBuilder planSelector = getPlanSelector();
                if (planSelector.selectedPlanIndex != index) {
                    planSelector.selectedPlanIndex = index;
                }
            }
            if (index < 0) {
                selectedPlan = null;
            }
        }
    }

    /**
     * The new value is persisted only when it changes. The selector is updated even when the scale
     * is unchanged, but never to Unknown.
     */
    public final void setTimeScale(IntervalTypeEnum type) {
        if (timeScale != type) {
            timeScale = type;
            storePreference("Time Scale", timeScale.name());
        }
        if (chartEnabled) {
            IntervalMenuBuilder planSelector = getPlanSelector();
            if (planSelector.selectedInterval != type && type != IntervalTypeEnum.Unknown) {
                planSelector.selectedInterval = type;
            }
        }
    }

    /**
     * Saves the current period start under OrientationChangeStartDate. commit writes
     * synchronously, so the value is on disk before the call returns, and onCreate reads it back.
     */
    @SuppressLint({"CommitPrefEdits"})
    public final void storeOrientationStartDate() {
        if (periodStartDate != null) {
            orientationChangeStartDate = getPeriodStartDate();
            Logger.debug("UsageViewBaseActivity", Logger.format("<--> %s::storeOrientationStartDate(%s)", this.getClass().getName(),
                    new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(getPeriodStartDate())));
            SharedPreferences.Editor edit = getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit();
            edit.putLong("OrientationChangeStartDate", orientationChangeStartDate.getTime());
            edit.commit();
        }
    }

    /**
     * enabled turns alerts on and clears the notification manager's ignoreUsage flag; disabled
     * does the reverse. Widgets are then forced to update so they show the new setting.
     */
    public final void setIgnoreUsageInWidgets(boolean enabled) {
        controller.syncSetAlertsEnabled(enabled);
        boolean ignore = !enabled;
        Logger.debug("PhoenixController",
                String.format(Locale.CANADA, "--> syncToggleIgnoreUsageInWidgets(ignore: %s)", Boolean.valueOf(ignore)));
        ServiceLocator.getInstance().notificationManager.ignoreUsage = ignore;
        controller.syncForceUpdateWidgets();
    }

    /**
     * The positive button on the group-removal dialog opens the plan screen. The survey button
     * marks the survey as presented before opening it, so maybeShowSurvey no longer counts it as
     * pending.
     */
    @Override
    public void onDialogPositive(AppDialog appDialog) {
        switch (appDialog.getDialogType()) {
            case VelraNexNoLongerInGroupDialog:
                controller.syncCancelNotification();
                startPlanActivity();
                velraNexNoLongerInGroup = false;
                return;
            case ShowSurveyDialog:
                controller.syncUpdatePreference("on_boarding_survey_presented", "true");
                Intent intent = new Intent(this, SurveyActivity.class);
                intent.putExtra("survey.show.no.thanks", false);
                intent.putExtra("survey.end.page.text", getString(R.string.Survey_EndPage_Text_Alternative));
                startActivity(intent);
                return;
            case AlarmDialog:
                // Acknowledges the alert and opens the matching alarms screen.
                handleTriggeredAlert(appDialog.getArguments(), true);
                return;
            case UpgradeWidgetDialog:
                // Recording the flag stops onComplete from queueing the upgrade widget dialog
                // again.
                prefsEditor.putBoolean("UPGRADE_WIDGET_DIALOG_SHOWN", true).commit();
                return;
            default:
                Logger.debug("UsageViewBaseActivity", Logger.format("Unexpected dialog type [%s]", appDialog.getDialogType().name()));
                return;
        }
    }

    /**
     * Only a change of requested state does anything. A show posts a check that displays the
     * spinner dialog after 1 s if it is still requested. A hide checks at once when the spinner is
     * already the top dialog, and otherwise after the same 1 s. An immediate hide dismisses right
     * away; otherwise the remainder of the minimum show time is waited first.
     */
    public final void updateSpinner(boolean show, final boolean immediate) {
        if (spinnerRequested != show) {
            spinnerRequested = show;
            long spinnerDelay = UsageViewBaseActivity.spinnerDelayMillis;

            if (show)
            {
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run()
                    {
                        if (spinnerRequested)
                        {
                            showDialogOfType(DialogType.LoadingSpinner);
                            spinnerShownAt = System.currentTimeMillis();
                        }
                    }
                }, spinnerDelay);
            }
            else
            {
                final Runnable hidingSpinner = new Runnable() {
                    @Override
                    public final void run()
                    {
                        AppDialog topMostDialog = getCurrentDialog();
                        if (topMostDialog instanceof LoadingSpinnerDialog)
                        {
                            Logger.debug("UsageViewBaseActivity", "sp-spinner  is TopMostDialog");
                            topMostDialog.dismiss();
                        }
                        else
                        {
                            Logger.debug("UsageViewBaseActivity", "sp-spinner  not TopMostDialog");
                        }
                    }
                };

                if (getCurrentDialog() instanceof LoadingSpinnerDialog)
                {
                    spinnerDelay = 0;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run()
                    {
                        if (getCurrentDialog() instanceof LoadingSpinnerDialog) {
                            if (immediate) {
                                hidingSpinner.run();
                            } else {
                                // Remaining minimum display time. Example: shown at 10,000 ms and
                                // hidden at 10,400 ms gives 1000 − 10,400 + 10,000 = 600 ms; after
                                // more than a second, max clamps the delay to 0.
                                long delay = Math.max(0L, minSpinnerShowMillis - System.currentTimeMillis() + spinnerShownAt);
                                handler.postDelayed(hidingSpinner, delay);
                            }
                        }
                    }
                }, spinnerDelay);
            }
        }
    }

    /**
     * Keys are prefixed with the runtime class name and a space, so each subclass keeps its own
     * aligned plan, time scale and series visibility. getPreference must use the same prefix to
     * read them back.
     */
    public final void storePreference(String name, String extra) {
        controller.syncUpdatePreference(getClass().getName() + " " + name, extra);
    }

    /**
     * For the group-removal dialog, the plan screen is opened again only from PlanActivity; any
     * other screen reloads its usage instead.
     */
    @Override
    public void onDialogNegative(AppDialog appDialog) {
        switch (appDialog.getDialogType()) {
            case VelraNexNoLongerInGroupDialog: {
                controller.syncCancelNotification();
                if (this instanceof PlanActivity) {
                    startPlanActivity();
                    velraNexNoLongerInGroup = false;
                } else {
                    velraNexNoLongerInGroup = false;
                    setLoading(true);
                }
                return;
            }
            case ShowSurveyDialog: {
                controller.syncUpdatePreference("on_boarding_survey_presented", "true");
                logEvent(FirebaseEventsEnum.EVENT_ON_BOARDING_SURVEY_SKIP);
                return;
            }
            case AlarmDialog: {
                // Acknowledges the alert without opening a screen, then fetches usage and shared
                // alerts again.
                handleTriggeredAlert(appDialog.getArguments(), false);
                return;
            }
            // Opens the system details page for this package so the user can grant the phone
            // permission there. The intent is started only if some activity can handle it.
            case PhonePermissionRationaleDialog: {
                Intent intent = new Intent();
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(uri);
                if (intent.resolveActivity(this.getPackageManager()) != null)
                    this.startActivity(intent);
                return;
            }
            case UpgradeWidgetDialog: {
                // Marks the upgrade dialog as shown and then opens the plan screen.
                prefsEditor.putBoolean("UPGRADE_WIDGET_DIALOG_SHOWN", true).commit();
                startPlanActivity();
                return;
            }
            default: {
                Logger.debug("UsageViewBaseActivity", Logger.format("Unexpected dialog type [%s]", appDialog.getDialogType().name()));
            }
        }
    }

    /**
     * The legend is built only once, while no legend fragment exists and usageFragmentEnabled is
     * set. It receives the ShowUsage flag, takes this activity as its listener and is placed in
     * legend_frame.
     */
    public final void showLegendFragment() {
        if (legendFragment == null) {
            if (usageFragmentEnabled) {
                boolean showUsage = showUsageEnabled;
                LegendFragment legendFragment = new LegendFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("ShowUsage", showUsage);
                legendFragment.setArguments(bundle);
                if (this.legendFragment != legendFragment)
                {
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();

                    if (this.legendFragment != null) {
                        this.legendFragment.listener = null;
                        transaction.remove(this.legendFragment);
                    }
                    this.legendFragment = legendFragment;
                    this.legendFragment.listener = this;
                    transaction.replace(R.id.legend_frame, legendFragment);

                    transaction.commit();
                }
            }
        }
    }

    /**
     * Shared plans are not fetched here. For other plans the current period, category, filter,
     * interval and plan start are sent, and the returned GUID is mapped to the plan so that
     * onUsageResponse can find it.
     */
    public void requestUsageForPlan(Plan plan) {
        if (!plan.getIsShared()) {
            String requestGuid = controller.asyncFetchUsageWithInterval(
                    getPeriodStartDate().getTime(), getPeriodEndDate().getTime(),
                    Arrays.asList(new PlanConfig[]{(PlanConfig) plan}), usageCategory,
                    usageFilter, showPerAppUsage, false, getDefaultIntervalType(), getPlanStartDate());
            pendingResponses.put(requestGuid, plan);
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // Stores in LastPlanNetwork the state of the first network with a cellular transport: 1
        // when there is no such network info, 0 when it is not roaming, and 2 plus 1 if a shared
        // mobile config is configured when roaming. Example: roaming with a configured shared
        // mobile setup stores 1 + 2 = 3.
        ConnectivityManager manager = getConnectivityManager();
        if (manager != null) {
            Network[] allNetworks = getConnectivityManager().getAllNetworks();
            Network mobileNetwork = null;
            for (Network network : allNetworks) {
                if (getConnectivityManager().getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    mobileNetwork = network;
                    break;
                }
            }
            NetworkInfo networkInfo = manager.getNetworkInfo(mobileNetwork);
            SharedPreferences.Editor edit = getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit();
            getSharedPreferences("mdm_preferences", MODE_PRIVATE).getInt("LastPlanNetwork", -1);
            int lastPlanNetwork;
            if (networkInfo == null) {
                lastPlanNetwork = 1;
            } else if (DeviceUtils.isRoamingNetwork(getConnectivityManager(), mobileNetwork)) {
                lastPlanNetwork = (this.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile)
                        .getIsConfigured() ? 1 : 0) + 2;
            } else {
                lastPlanNetwork = 0;
            }
            edit.putInt("LastPlanNetwork", lastPlanNetwork).apply();
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The rate-app check runs only while exactly one activity is counted. A missing or future
        // first epoch, which a clock change can produce, is reset to now. After more than two days
        // the dialog is shown once per app version, and only when at least one plan exists; a
        // failed plan count gives -1, which blocks it.
        if (MyDataManagerApplication.activityCount.get() == 1) {
            long firstEpoch = Long.parseLong(this.controller.syncFetchPreference("rate_app_epoch_time", "0"));
            long elapsed = currentTimeMillis - firstEpoch;
            if (firstEpoch == 0 || firstEpoch > currentTimeMillis) {
                this.controller.syncUpdatePreference("rate_app_epoch_time", String.valueOf(currentTimeMillis));
            } else if (elapsed > rateAppDelayMillis) {
                String currentVersion = this.controller.syncFetchPreference("mdmversion", null);
                String shownVersion = this.controller.syncFetchPreference("rate_the_app_shown_latest_version", "");
                Logger.debug("PhoenixController", "--> syncFetchPlansCount");
                int plansCount;
                try {
                    plansCount = PersistentStoreManager.getInstance().fetchAllPlans().size();
                } catch (Exception e) {
                    Logger.debug("PhoenixController", "Failed to communicate with service");
                    plansCount = -1;
                } finally {
                    Logger.debug("PhoenixController", "<-- syncFetchPlansCount()");
                }
                if (plansCount >= 1 && !shownVersion.equals(currentVersion)) {
                    showDialogOfType(DialogType.RateTheAppDialog);
                    this.controller.syncUpdatePreference("rate_the_app_shown_latest_version", currentVersion);
                }
            }
        }
        // The selection is cleared first and then restored from the stored id by searching the
        // billing plans.
        int storedPlanId = Integer.parseInt(getPreference("Aligned Plan Id", String.valueOf(-1)));
        setSelectedPlan(null);

        Iterator it = getBillingPlans().iterator();
        boolean planExists = false;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            PlanConfig next = (PlanConfig) it.next();
            if (next.getId() == storedPlanId) {
                setSelectedPlan(next);
                planExists = true;
                break;
            }
        }
        // The stored time scale is restored when no plan was stored or the stored one was found.
        // Example: a stored id 7 that is no longer a billing plan falls back to Daily with no
        // plan.
        if (storedPlanId == -1 || planExists)
            setTimeScale(IntervalTypeEnum.valueOf(getPreference("Time Scale", IntervalTypeEnum.Daily.toString())));
        else {
            setTimeScale(IntervalTypeEnum.Daily);
            setSelectedPlan(null);
        }

        // With a timeline, the period is recomputed around the stored orientation date, which also
        // starts loading; otherwise loading starts directly with the lazily computed period.
        if (timelineEnabled) {
            refreshPeriod(orientationChangeStartDate);
        } else {
            setLoading(true);
        }

        showLegendFragment();

        ClientEvents.systemLocaleChanged.addObserver(usageObserver);
        ClientEvents.systemTimeChanged.addObserver(dateObserver);
        ClientEvents.extraEvent.addObserver(planObserver);

        // The install referrer is passed to the controller once and then replaced with a marker
        // value, so later launches skip it.
        SharedPreferences prefs = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
        String referrer = prefs.getString("install_referrer", null);

        if (referrer != null && referrer.equals("mdm_passed_to_engine") == false)
        {
            Logger.debug("UsageViewBaseActivity", Logger.format("<--> updateReferrerInstallInformationIfRequired(%s)", referrer));
            controller.syncUpdatePreference("referrer_install", referrer);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("install_referrer", "mdm_passed_to_engine");
            prefsEditor.apply();
        }

        controller.asyncFetchAllUsage();
        controller.asyncFetchAllVelraNexTriggeredAlerts();

        // The forced widget update runs at most once per process, because widgetsUpdated is
        // static.
        if (!widgetsUpdated) {
            controller.syncForceUpdateWidgets();
            widgetsUpdated = true;
        }
        Logger.debug("UsageViewBaseActivity", Logger.format("--> showNewFeatureDialog(%s)", getClass().getName()));
        SharedPreferences prefs2 = getSharedPreferences("mdm_preferences", MODE_PRIVATE);

        String lastVersion = this.controller.syncFetchPreference("last_mdmversion", null);
        String currentVersion = this.controller.syncFetchPreference("mdmversion", null);

        // The upgrade widget dialog is considered only when the app version changed, the previous
        // version falls in the pre-4.0 group and the dialog has not been marked as shown.
        if (isMdmVersionChanged()) {
            switch (UpdateVersion.fromVersion(lastVersion)) {
                case ZeroRateUpdate:
                case FutureUpdate:
                    Logger.debug("UsageViewBaseActivity", Logger.format("Unexpected current engine build tag [%s]", currentVersion));
                    break;
                case PreFourPointZero:
                    if (!prefs2.getBoolean("UPGRADE_WIDGET_DIALOG_SHOWN", false)) {
                        showDialogOfType(DialogType.UpgradeWidgetDialog);
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        Logger.debug("UsageViewBaseActivity", Logger.format("<-- showNewFeatureDialog(%s)", getClass().getName()));
    }

    /**
     * The snapshot is taken before the requests so setLoading can detect parameter changes during
     * the load. Clearing the series map discards old data. When every plan is shared, no request
     * is pending and refreshIfEmpty refreshes at once with empty series.
     */
    public void reloadUsageData() {

        lastRefreshDate = new Date();
        lastRequestSnapshot = buildRequestSnapshot();

        getUsageSeriesMap().clear();
        sortedSeries = null;

        Iterator it = getAllPlans().iterator();
        while (it.hasNext())
            requestUsageForPlan((Plan) it.next());

        refreshIfEmpty();
    }

    @Override
    public final void addUsageSeries(IUsageSeries series) {
        if (multiSeriesMode) {
            boolean visPrior = series.getIsVisible();
            int visCount = countVisibleSeries();
            setSeriesVisible(series, visCount < 2 || !series.getIsVisible());
            if (series.getIsVisible() != visPrior) {
                refreshIfEmpty();
            }
        } else {
            selectSingleSeries(series);
            refreshIfEmpty();
        }
    }

    /**
     * A group-leave request is allowed without any network check or spinner. Any other request
     * with no connected active network queues the no-internet dialog and is refused; otherwise the
     * spinner is requested, to be hidden by the response callbacks.
     */
    public final boolean canSendVelraNexRequest(VelraNexRequestTypeEnum type) {
        if (type == VelraNexRequestTypeEnum.SendGroupLeaveRequest) {
            return true;
        }
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();

        boolean offline = info == null || !info.isConnected();
        boolean allow = true;
        if (offline) {
            enqueueDialog(AppDialog.newInstance(DialogType.NoInternetDialog, null), false);
        }
        if (offline) {
            allow = false;
        } else {
            updateSpinner(true, false);
        }
        return allow;
    }

    /**
     * Series are refreshed only once every requested plan has answered.
     */
    public final void refreshIfEmpty() {
        if (pendingResponses.isEmpty()) {
            refreshUsageSeries();
        }
    }

    /**
     * The snapshot leaves out usageFilter because that field is final.
     */
    public UsageQuery buildRequestSnapshot() {
        return new UsageQuery(getPeriodStartDate(), getPeriodEndDate(), usageCategory,
                showPerAppUsage, getDefaultIntervalType(), getPlanStartDate());
    }

    /**
     * Reads the per-class key written by storePreference.
     */
    public final String getPreference(String name, String defValue) {
        return controller.syncFetchPreference(getClass().getName() + " " + name, defValue);
    }

    /**
     * Looked up once in the layout and then reused.
     */
    public final SmoothProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = findViewById(R.id.progress_bar);
        }
        return progressBar;
    }

    /**
     * Null when no plan is aligned. It is passed as the anchor to every interval boundary
     * calculation.
     */
    public final Date getPlanStartDate() {
        if (selectedPlan == null) {
            return null;
        }
        return selectedPlan.getStartDate();
    }

    public final HashMap<String, IUsageSeries> getUsageSeriesMap() {
        if (usageSeriesByKey == null) {
            usageSeriesByKey = new HashMap<String, IUsageSeries>();
        }
        return usageSeriesByKey;
    }

    /**
     * Returns the selected plan only when it does not recur; recurring or absent plans give null.
     */
    public final PlanConfig getNonRecurringPlan()
    {
        PlanConfig plan = null;
        if (selectedPlan != null) {
            if (!selectedPlan.getIsRecurring()) {
                plan = selectedPlan;
            }
        }
        return plan;
    }

    /**
     * A non-recurring selected plan starts at its own start date. Otherwise the earliest Data
     * usage across the plan configs is loaded once and cached, and a time of 0 means there is no
     * usage, so the start of the current hour is used.
     */
    public final Date getUsageStartDate() {
        if (selectedPlan != null && !selectedPlan.getIsRecurring()) {
            return selectedPlan.getStartDate();
        }
        if (cachedStartDate == null) {
            ArrayList plans = PlanConfigLoader.loadPlanConfigs();
            long time = PersistentStoreManager.getInstance().fetchEarliestUsageDate(plans, UsageCategoryEnum.Data).getTime();
            if (time == 0) {
                cachedStartDate = TimeUtils.getStartOfHour(new Date());
            } else {
                cachedStartDate = new Date(time);
            }
        }
        return cachedStartDate;
    }

    public final Date getPeriodEndDate()
    {
        if (periodEndDate == null)
        {
            periodEndDate = computePeriodEnd(null);
        }
        return periodEndDate;
    }

    /**
     * The end starts 1 ms before the current period end. Without a non-recurring plan, and when
     * the reference date is not after that point, the end moves back to the reference date, but
     * not earlier than the interval start of the first usage, provided that start lies within the
     * current period. The result is clamped to its interval's end boundary, so a future reference
     * cannot pass the current period, and a non-recurring plan ignores the reference.
     */
    public final Date computePeriodEnd(Date date)
    {
        PlanConfig nonRecurringPlan = getNonRecurringPlan();
        Date currentPeriodEnd = getCurrentPeriodEnd();
        // One millisecond before the end of the current period
        Date periodEnd = new Date(currentPeriodEnd.getTime() - 1);
        // A null reference means now.
        if (date == null) {
            date = new Date();
        }

        if (nonRecurringPlan == null && periodEnd.getTime() >= date.getTime()) {
            Date usageStartDate = getUsageStartDate();
            Date usageStartBoundary = TimeUtils
                    .clampDateToIntervalBoundary(usageStartDate, getCurrentIntervalType(),
                            selectedPlan == null ? 1 : selectedPlan.getIntervalCount(),
                            getPlanStartDate(), PeriodBoundary.StartBoundary);
            if (usageStartBoundary.getTime() <= periodEnd.getTime()) {
                if (usageStartBoundary.getTime() > date.getTime()) {
                    periodEnd = usageStartBoundary;
                } else {
                    periodEnd = date;
                }
            }
        }
        return TimeUtils.clampDateToIntervalBoundary(periodEnd, getCurrentIntervalType(),
                selectedPlan != null ? selectedPlan.getIntervalCount() : 1, getPlanStartDate(),
                PeriodBoundary.EndBoundary);
    }

    /**
     * Visibility defaults to true when nothing was stored. The key is built from the series' first
     * plan config, matching setSeriesVisible.
     */
    public final boolean isSeriesVisibleSetting(IUsageSeries series) {
        return Boolean.parseBoolean(getPreference(String.format("%s %s",
                "Usage Series Visible",
                getSeriesKey((Plan) series.getPlanConfigs().get(0), UsageCategoryEnum.Data)),
                String.valueOf(true)));
    }

    @Override
    public void onDialogDismissed(AppDialog appDialog) {
        super.onDialogDismissed(appDialog);
        // Closing the group-removal dialog clears the flag and reloads usage.
        if (appDialog.getDialogType() == DialogType.VelraNexNoLongerInGroupDialog) {
            velraNexNoLongerInGroup = false;
            setLoading(true);
        } else {
            Logger.debug("UsageViewBaseActivity", "Ignored dismiss event for " + appDialog.getDialogType().name());
        }
        // A missing response is replaced by an unsuccessful one, so onVelraNexError always gets
        // a non-null response carrying the request type.
        if (appDialog.getDialogType() == DialogType.VelraNexServerErrorDialog) {
            Bundle arguments = appDialog.getArguments();
            VelraNexRequestTypeEnum velraNexRequestTypeEnum = (VelraNexRequestTypeEnum) arguments
                    .getParcelable("ARG_REQUEST_TYPE");
            VelraNexResponse velraNexResponse = (VelraNexResponse) arguments
                    .getParcelable("ARG_RESPONSE");
            if (velraNexResponse == null) {
                velraNexResponse = new VelraNexResponse(null, velraNexRequestTypeEnum);
                velraNexResponse.setWasSuccessful(false);
            }
            onVelraNexError(velraNexResponse);
        }
    }

    /**
     * For a non-recurring plan, the end is its start, truncated to the hour, plus intervalCount
     * units. Lenient mode lets the addition roll over month and year. Example: a daily plan with
     * count 3 starting 30 April at 14:35 ends 3 May at 14:00. Unknown interval types count in days.
     * The value is recomputed on every call and stored in cachedEndDate.
     */
    public final Date getCurrentPeriodEnd()
    {
        PlanConfig nonRecurringPlan = getNonRecurringPlan();
        if (nonRecurringPlan != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setLenient(true);
            calendar.setTime(TimeUtils.getStartOfHour(nonRecurringPlan.getStartDate()));

            int calendarField;
            switch (nonRecurringPlan.getIntervalType())
            {
                case Hourly:
                    calendarField = Calendar.HOUR;
                    break;

                case Daily:
                    calendarField = Calendar.DAY_OF_YEAR;
                    break;

                case Weekly:
                    calendarField = Calendar.WEEK_OF_YEAR;
                    break;

                case Monthly:
                    calendarField = Calendar.MONTH;
                    break;

                default:
                    calendarField = Calendar.DAY_OF_YEAR;
                    break;
            }

            calendar.add(calendarField, nonRecurringPlan.getIntervalCount());
            cachedEndDate = calendar.getTime();
        }
        else
        {
            // Without a non-recurring plan, the end is the end boundary of the interval that
            // contains now.
            Date date = new Date();
            IntervalTypeEnum currentIntervalType = getCurrentIntervalType();
            PlanConfig plan = selectedPlan;
            int count = 1;
            if (plan != null) {
                count = plan.getIntervalCount();
            }
            cachedEndDate = TimeUtils.clampDateToIntervalBoundary(date, currentIntervalType, count, getPlanStartDate(), PeriodBoundary.EndBoundary);
        }
        return cachedEndDate;
    }

    /**
     * Returns a new list each call, so callers may change it without touching the controller's
     * result.
     */
    public ArrayList getAllPlans() {
        ArrayList plans = new ArrayList();
        plans.addAll(controller.syncFetchAllPlans());
        return plans;
    }

    /**
     * Interval type sent with fetches and snapshots. Subclasses may override it; by default it is
     * the same as getCurrentIntervalType.
     */
    public IntervalTypeEnum getDefaultIntervalType() {
        return getCurrentIntervalType();
    }

    /**
     * The start depends on the end, so getPeriodEndDate is resolved first.
     */
    public final Date getPeriodStartDate()
    {
        if (periodStartDate == null)
        {
            periodStartDate = computePeriodStart(getPeriodEndDate());
        }
        return periodStartDate;
    }

    /**
     * Without a non-recurring plan, the start is the start boundary of the interval containing 1
     * ms before the given end, so an end that falls on the next interval's first instant still
     * maps to the interval it closes. A non-recurring plan starts at its own start date.
     */
    public final Date computePeriodStart(Date date)
    {
        PlanConfig plan = getNonRecurringPlan();
        Date startDate = plan == null ? new Date(date.getTime() - 1) : plan.getStartDate();
        IntervalTypeEnum currentIntervalType = getCurrentIntervalType();
        PlanConfig selected = selectedPlan;
        return TimeUtils.clampDateToIntervalBoundary(startDate, currentIntervalType, selected == null ? 1 : selected.getIntervalCount(), getPlanStartDate(), PeriodBoundary.StartBoundary);
    }

    /**
     * Built on first use with this activity serving as both of its constructor arguments.
     */
    public final IntervalMenuBuilder getPlanSelector()
    {
        if (planSelectorHelper == null)
        {
            planSelectorHelper = new IntervalMenuBuilder(this, this);
        }
        return planSelectorHelper;
    }

    /**
     * Built lazily and invalidated by setting billingPlanList to null (see onResume and
     * PlanChangeObserver). Wi-Fi and inactive plans are left out. So are recurring monthly plans
     * with count 1 starting at 00:00 on the 1st, and recurring daily plans with count 1 starting
     * at hour 0. Of plans with equivalent billing periods, only the first in fetch order is kept.
     */
    public final List<PlanConfig> getBillingPlans()
    {
        if (billingPlanList == null)
        {
            boolean include;
            Calendar calendar;
            billingPlanList = new ArrayList();
            Iterator it = controller.syncFetchAllPlans().iterator();
            while (it.hasNext())
            {
                PlanConfig planConfig = (PlanConfig) it.next();
                include = true;
                if (planConfig.getPlanModeType() == PlanModeTypeEnum.Wifi || !planConfig.isActive())
                {
                    include = false;
                }
                else if (planConfig.getIsRecurring())
                {
                    // Day and hour are read in the device's default time zone, so a plan that
                    // starts at local midnight counts as starting at hour 0.
                    calendar = Calendar.getInstance();
                    calendar.setTime(planConfig.getStartDate());
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    switch (planConfig.getIntervalType())
                    {
                        case Monthly:
                            if (planConfig.getIntervalCount() == 1 && dayOfMonth == 1 && hourOfDay == 0)
                            {
                                include = false;
                            }
                            break;
                        case Daily:
                            if (planConfig.getIntervalCount() == 1 && hourOfDay == 0)
                            {
                                include = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (include)
                {
                    Iterator it2 = billingPlanList.iterator();
                    boolean hasEquivalent = false;
                    while (true)
                    {
                        if (!it2.hasNext())
                        {
                            break;
                        }
                        if (((PlanConfig) it2.next()).isBillingPeriodEquivalentTo(planConfig))
                        {
                            hasEquivalent = true;
                            break;
                        }
                    }
                    include = !hasEquivalent;
                }
                if (include)
                {
                    billingPlanList.add(planConfig);
                }
            }
        }
        return billingPlanList;
    }

    /**
     * Precedence: a non-recurring plan gives Daily, a recurring aligned plan gives its own type,
     * and only otherwise is timeScale used. While a plan is aligned, setTimeScale therefore does
     * not change the period.
     */
    public final IntervalTypeEnum getCurrentIntervalType()
    {
        if (getNonRecurringPlan() != null)
        {
            return IntervalTypeEnum.Daily;
        }
        if (selectedPlan != null)
        {
            return selectedPlan.getIntervalType();
        }
        return timeScale;
    }

    /**
     * A null plan gives null. The first plan of a key creates the series, with visibility taken
     * from preferences; later plans of the same key are added to the existing series. Example: two
     * Mobile plans produce one "Mobile" series holding both configs.
     */
    public IUsageSeries getOrCreateSeries(Plan plan, UsageCategoryEnum usageCategoryEnum)
    {
        IUsageSeries series = null;
        if (plan != null)
        {
            String seriesKey = getSeriesKey(plan, usageCategoryEnum);
            IUsageSeries usageSeries = getUsageSeriesMap().get(seriesKey);
            if (usageSeries == null)
            {
                usageSeries = createUsageSeries(plan);
                usageSeries.setIsVisible(isSeriesVisibleSetting(usageSeries));
                getUsageSeriesMap().put(seriesKey, usageSeries);
            }
            else
            {
                usageSeries.addPlanConfig(plan);
            }
            series = usageSeries;
        }
        return series;
    }

    /**
     * Subclasses may override this to supply another IUsageSeries implementation.
     */
    public IUsageSeries createUsageSeries(Plan plan)
    {
        return new UsageSeries(plan);
    }

    /**
     * The category argument is not used here, so by default all categories of a plan mode share
     * one key.
     */
    public String getSeriesKey(Plan plan, UsageCategoryEnum usageCategoryEnum)
    {
        return plan.getPlanModeType().name();
    }

    public final int countVisibleSeries()
    {
        int count = 0;
        for (IUsageSeries next : getUsageSeriesMap().values())
        {
            if (next.getIsVisible())
            {
                count++;
            }
        }
        return count;
    }

    @Override
    public final List<IUsageSeries> getUsageSeries()
    {
        if (sortedSeries == null)
        {
            sortedSeries = new ArrayList(getUsageSeriesMap().values());
            if (seriesComparator == null)
            {
                seriesComparator = new SeriesComparator();
            }
            Collections.sort(sortedSeries, seriesComparator);
        }
        return sortedSeries;
    }

    /**
     * The bundle must carry the alert under "BundledTriggerAlert". Shared alerts are cast to
     * VelraNexTriggeredAlert and others to TriggeredAlert. Acknowledging holds the alert
     * manager's lock. With openAlarms set, the alarms screen opens. Otherwise usage and shared
     * alerts are fetched again.
     */
    public final void handleTriggeredAlert(Bundle bundle, boolean openAlarms)
    {
        Alert alert = (Alert) bundle.getParcelable("BundledTriggerAlert");
        if (alert.getAlertRule().getPlanConfig().getIsShared())
        {
            VelraNexTriggeredAlert sharedAlert = (VelraNexTriggeredAlert) alert;
            Logger.debug("PhoenixController", "--> syncUpdateVelraNexTriggeredAlert");
            ServiceLocator.getInstance().alarmManager.acknowledgeAlert(sharedAlert, false, true);
        }
        else
        {
            TriggeredAlert triggeredAlert = (TriggeredAlert) alert;
            AlarmManager alertManager = ServiceLocator.getInstance().alarmManager;
            synchronized (alertManager)
            {
                alertManager.acknowledgeAlert(triggeredAlert, false, true);
            }
        }
        if (openAlarms) {
            // Automatic alarms open the screen that lists only alarms; others open the alarms
            // screen for the plan's mode and shared flag.
            if (AlarmRuleType.isAutomaticAlarm(alert.getAlertRule().getRuleName())) {
                startActivity(new Intent(this, AlarmsOnlyActivity.class));
            } else {
                Plan planConfig = alert.getAlertRule().getPlanConfig();
                startAlarmsActivity(planConfig.getPlanModeType(), planConfig.getIsShared());
            }
        } else {
            controller.asyncFetchAllUsage();
            controller.asyncFetchAllVelraNexTriggeredAlerts();
        }
    }

    /**
     * The alarms screen receives the mode under "PlanType" and the shared flag under "Shared".
     */
    public final void startAlarmsActivity(PlanModeTypeEnum planModeTypeEnum, boolean shared)
    {
        Intent intent = new Intent(this, AlarmsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PlanType", planModeTypeEnum);
        bundle.putBoolean("Shared", shared);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The handler is created here, so updateSpinner and the other methods that post to it rely on
     * onCreate having run. The orientation date is restored only when its key exists, and null
     * otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("UsageViewBaseActivity", Logger.format("<--> %s::onCreate()", this.getClass().getName()));

        SharedPreferences prefs = this.getSharedPreferences("mdm_preferences", MODE_PRIVATE);
        this.orientationChangeStartDate = prefs.contains("OrientationChangeStartDate")
                ? new Date(prefs.getLong("OrientationChangeStartDate", 0L)) : null;
        this.batteryChecker = new AppSettings(this, this.analyticsTracker);
        this.handler = new Handler();
        this.usagePermissionNeeded = UsageAccessUtil.needsPermission(getApplication());
    }

    @Override
    public void onPause() {
        super.onPause();
        VelraNexController dataManager = controller.dataManager;
        dataManager.view = null;
        dataManager.responseHandler = null;
        setProgressBarActive(false);
        lastRequestSnapshot = null;
        setLoading(false);

        ClientEvents.systemLocaleChanged.deleteObserver(usageObserver);
        ClientEvents.systemTimeChanged.deleteObserver(dateObserver);
        ClientEvents.extraEvent.deleteObserver(planObserver);
        this.orientationChangeStartDate = null;
        SharedPreferences.Editor edit = this.getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit();
        edit.remove("OrientationChangeStartDate");
        edit.commit();
        this.handler.removeCallbacksAndMessages(null);
        updateSpinner(false, true);
    }

    /**
     * The request code is the ReadPhoneState ordinal, and only the first result picks the branch.
     * When the rationale is not to be shown, the settings dialog is offered. Otherwise the
     * permission is requested again.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppPermission appPermission = AppPermission.ReadPhoneState;
        if (requestCode == appPermission.ordinal() && grantResults.length > 0) {
            int result = grantResults[0];
            if (result == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, appPermission.getPermissionName())) {
                    showNextDialog(AppDialog.newInstance(DialogType.PhonePermissionRationaleDialog, null));
                } else {
                    AppPermissionUtils.requestPermission(this, appPermission);
                }
            } else if (result == PackageManager.PERMISSION_GRANTED) {
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                // On a grant, each recognised permission in the result is logged; ReadPhoneState
                // also sends message 2 to the network context monitor. A warning is logged for
                // each recognised permission in both cases.
                for (int index = 0; index < permissions.length; index++) {
                    AppPermission permission = AppPermission.fromPermissionName(permissions[index]);
                    if (permission != null) {
                        boolean granted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                        Logger.debug("PermissionsController",
                                String.format("handlePermissionStatusChange(%s, %s)", permission.getPermissionName(),
                                        Boolean.valueOf(granted)));
                        if (permission == AppPermission.ReadPhoneState) {
                            ((NetworkContextMonitor) serviceLocator.getOrCreateMonitor(MonitorType.NetworkContextMonitor))
                                    .sendEngineMessage(2, null);
                        }
                        Logger.warn("PermissionsController",
                                String.format(Locale.US, "Can't handle permission: %s with status: %s",
                                        permission.getPermissionName(), granted ? "granted" : "denied"));
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        VelraNexController dataManager = controller.dataManager;
        dataManager.view = this;
        dataManager.responseHandler = this;
        setProgressBarActive(true);

        boolean hasUsageAccess = !UsageAccessUtil.needsPermission(this);
        SharedPreferences settings = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
        boolean storedState = settings.getBoolean("usage_permission_state", false);
        if (hasUsageAccess) {
            if (!storedState) {
                logEvent(FirebaseEventsEnum.EVENT_ON_USAGE_PERMISSION_GRANTED);
                settings.edit().putBoolean("usage_permission_state", true).apply();
            }
        } else {
            if (storedState) {
                logEvent(FirebaseEventsEnum.EVENT_ON_USAGE_PERMISSION_NOT_GRANTED);
                settings.edit().putBoolean("usage_permission_state", false).apply();
            }
        }
        Intent intent = getIntent();
        showPermissionPopup = intent != null && intent.getBooleanExtra("usage_permission_popup", false);
        usagePermissionNeeded = !hasUsageAccess;
        super.onResume();
        // Setting the cache to null makes getBillingPlans pick up plans that may have changed
        // while the activity was in the background.
        billingPlanList = null;
        try {
            // A resumed activity that is not the task root skips the forced widget update in
            // onComplete.
            if (!isTaskRoot())
            {
                widgetsUpdated = true;
            }
            controller.onAppResume();
        } catch (SecurityException e) {
            Logger.warn("UsageViewBaseActivity", "Application does not have permission to access services");
        }
        // Except on the consent, web view and gate screens, a gate status of 2 with usage access
        // still missing sends the user to LauncherActivity and closes this screen.
        if(!(this instanceof ConsentActivity)
                && !(this instanceof WebViewActivity)
                && !(this instanceof UapGateActivity)
        ){
            if (SyncStatusManager.uapGateStatus == 2 && UsageAccessUtil.needsPermission(this)) {
                startActivity(new Intent(this, LauncherActivity.class));
                finish();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        boolean requestPhoneState = true;

        if (!(this instanceof ConsentActivity)
                && !(this instanceof WebViewActivity)
                && !(this instanceof UapGateActivity)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                requestPhoneState = false;
            }

            if (requestPhoneState) {
                AppPermissionUtils.requestPermission(this, AppPermission.ReadPhoneState);
            }
        }

        AppSettings batterySettings = batteryChecker;
        SharedPreferences batteryPrefs = batterySettings.preferences;
        int severity = batterySettings.severity;
        int storedSeverity = batteryPrefs.getInt("battery_optimisation_severity", severity);
        // When the first-launch time is missing or the optimisation severity rose, the launch time
        // and severity are reset and the list of shown battery dialogs is cleared so they can
        // appear again. Example: stored severity 1 and current severity 2 trigger the reset.
        if (!batteryPrefs.contains("first_8_2_1_launch_time") || storedSeverity < severity) {
            batteryPrefs.edit().putLong("first_8_2_1_launch_time", System.currentTimeMillis()).apply();
            batteryPrefs.edit().putInt("battery_optimisation_severity", severity).apply();
            batteryPrefs.edit().remove("in_app_battery_dialogs_shown").apply();
        }

        AnalyticsTracker tracker = this.analyticsTracker;
        int excluded = BatteryOptimizer.isIgnoringBatteryOptimizations(this) ? 1 : 0;
        boolean powerSaverChanged = false;
        SharedPreferences sharedPreferences = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
        boolean excludedChanged;
        // Integer.MIN_VALUE as the default makes the first run count as a change, so each
        // attribute is sent once and afterwards only when the state flips.
        if (excluded != sharedPreferences.getInt("is.excluded.from.battery.optimization", Integer.MIN_VALUE)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("is.excluded.from.battery.optimization", excluded);
            editor.apply();
            excludedChanged = true;
        } else {
            excludedChanged = false;
        }
        if (excludedChanged) {
            tracker.setUserAttribute(excluded != 0, "Battery_Opt_Disabled");
        }
        int powerSaver = BatteryOptimizer.isPowerSaveEnabled(this) ? 1 : 0;
        SharedPreferences sharedPreferences2 = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
        if (powerSaver != sharedPreferences2.getInt("power.saver.state", Integer.MIN_VALUE)) {
            SharedPreferences.Editor editor = sharedPreferences2.edit();
            editor.putInt("power.saver.state", powerSaver);
            editor.apply();
            powerSaverChanged = true;
        }
        if (powerSaverChanged) {
            tracker.setUserAttribute(powerSaver != 0, "Power_Save_Mode_On");
        }
    }

    public final void startPlanActivity()
    {
        startActivity(new Intent(this, PlanActivity.class));
    }

    public boolean isNotAlarmsScreen()
    {
        return !(this instanceof AlarmsActivity);
    }

    /**
     * Maps the step to a setup type sent as "intent.setup.type": 2 for roaming, 3 for VelraNex and
     * 1 for any other step.
     */
    public final void startSetPlanActivity(SetPlanActivity.SetupStep setupStep)
    {
        int setupType = 1;
        if (setupStep == SetPlanActivity.SetupStep.SetRoamingPlan)
        {
            setupType = 2;
        }
        else if (setupStep == SetPlanActivity.SetupStep.SetVelraNex)
        {
            setupType = 3;
        }
        Intent intent = new Intent(this, SetPlanActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("intent.setup.type", setupType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Runs only while the activity is resumed. The survey needs all of these: not yet presented, no
     * queued dialogs, accepted terms version at least 5.6 or a develop build, and onboarding
     * complete. When they hold, it records the time of first eligibility and resets that time if
     * it lies in the future.
     */
    public final void maybeShowSurvey() {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            boolean surveyPresented = Boolean.valueOf(this.controller.syncFetchPreference("on_boarding_survey_presented", "false"));
            String termsVersion = this.controller.syncFetchPreference("terms_of_use_accepted", String.valueOf(0));
            boolean onboardingIncomplete = !isOnboardingComplete();
            boolean dialogsQueued = this.dialogQueue.size() > 0;
            // An empty terms version is rejected before it is parsed as a version number.
            if (!surveyPresented && !dialogsQueued && !termsVersion.isEmpty()
                    && (AppVersionUtils.parseVersionNumber(termsVersion) >= 5.6F || termsVersion.startsWith("develop"))
                    && !onboardingIncomplete) {
                long currentTimeMillis = System.currentTimeMillis();
                long firstEligibleTime = Long.parseLong(this.controller.syncFetchPreference("on_boarding_survey_epoch_time", "0"));
                if (firstEligibleTime == 0 || firstEligibleTime > currentTimeMillis) {
                    this.controller.syncUpdatePreference("on_boarding_survey_epoch_time", String.valueOf(currentTimeMillis));
                }
            }
        }
    }

    /**
     * The series is created even for an empty response, so a plan with no usage still has a
     * series. Without per-app usage, only the first entry of the app usage map is read; with it,
     * every value of the usage map is. Errors are logged, and the pending entry is removed in
     * either case, so a failed response still lets the refresh happen.
     */
    public void handleUsageResponse(Plan plan, UsageResponse usageResponse) {
        IUsageSeries series = getOrCreateSeries(plan, UsageCategoryEnum.Data);
        try {
            if (usageResponse.getContentType() != UsageResponseTypeEnum.Empty) {
                if (!showPerAppUsage) {
                    if (usageResponse.getAppUsage().getUsage().entrySet().iterator().hasNext()) {
                        for (Usage usage : (List<Usage>) ((Map.Entry) usageResponse.getAppUsage().getUsage().entrySet()
                                .iterator().next()).getValue()) {
                            series.addUsageStat(new UsageStat(usage), usageResponse.getFilterType());
                        }
                    }
                } else {
                    for (Usage next : usageResponse.getUsage().getUsage().values()) {
                        series.addUsageStat(new UsageStat(next), usageResponse.getFilterType());
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("UsageViewBaseActivity", Logger.format("Error [%s]", e.getMessage()));
        }
        pendingResponses.remove(usageResponse.getGuid());
        refreshIfEmpty();
    }

    /**
     * The sort cache is dropped because the map may have changed, and the largest total under the
     * filter is computed. In single-series mode, unless exactly one series is visible, the first
     * sorted series becomes the only visible one.
     */
    public void refreshUsageSeries() {
        sortedSeries = null;

        long max = 0;
        for (IUsageSeries series : getUsageSeriesMap().values()) {
            max = Math.max(max, series.getTotalUsage(usageFilter));
        }

        BinaryUnitType.getBestFitUnit(max);
        if (!multiSeriesMode && countVisibleSeries() != 1 && !getUsageSeries().isEmpty()) {
            selectSingleSeries(getUsageSeries().get(0));
        }

        // The suppression preference is read only when the database is reachable; otherwise it
        // counts as "0". Only "1" sets the flag.
        googleServicesSuppressed = (controller.syncCheckDatabaseConnection() ? controller
                .syncFetchPreference("are_google_services_suppressed", "0") : "0").equals("1");

        // The usage permission gate is handled only while a dialog request is pending and the
        // database is reachable. The very first time, the popup flag is cleared and the gate is
        // skipped unless the app version changed or the intent asked for the popup. After that,
        // the gate opens when the summary preference is "1", isFirstTime is false or the popup was
        // requested. An unreachable database leaves the request pending for a later refresh.
        if (pendingPermissionDialog) {
            boolean isFirstTime = permissionDialogWasShown;
            if (controller.syncCheckDatabaseConnection()) {
                pendingPermissionDialog = false;
                if (getSharedPreferences("mdm_preferences", MODE_PRIVATE).getBoolean("first_time_usage_popup", true)) {
                    getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit()
                            .putBoolean("first_time_usage_popup", false).commit();
                    if (!isMdmVersionChanged() && !showPermissionPopup) {
                        return;
                    }
                }
                if (this.controller.syncFetchPreference("show_data_usage_popup_summary", "1").equals("1") || !isFirstTime
                        || showPermissionPopup) {
                    startActivity(new Intent(this, UapGateActivity.class));
                    // The first display of the gate is logged once and marked by this preference.
                    if (this.controller.syncFetchPreference("show_data_usage_popup_summary_first_time", "0")
                            .equals("0")) {
                        this.controller.syncUpdatePreference("show_data_usage_popup_summary_first_time", "1");
                        logEvent(FirebaseEventsEnum.EVENT_SHOW_USAGE_PERMISSION_POP_UP);
                    }
                    return;
                }
                return;
            }
            Logger.debug("UsageViewBaseActivity", "Should delay display the permission dialog.");
            pendingPermissionDialog = true;
            permissionDialogWasShown = isFirstTime;
        }
    }

    /**
     * Only triggered-alert fetches are handled; the first alert in the list is queued as a dialog,
     * and the others are not.
     */
    public void handleVelraNexSuccess(VelraNexResponse response) {
        if (response.getRequestType() == VelraNexRequestTypeEnum.FetchAllVelraNexTriggeredAlerts) {
            List<VelraNexTriggeredAlert> triggeredAlerts = response.getTriggeredAlerts();
            if (triggeredAlerts.size() > 0) {
                enqueueDialog(TriggeredAlertDialog.newInstance(triggeredAlerts.get(0)), false);
            }
        }
    }

    @Override
    public void onVelraNexResponse(final VelraNexResponse planResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                UsageViewBaseActivity activity = UsageViewBaseActivity.this;
                if (activity.dialogFlag) {
                    handleVelraNexError(activity, planResponse);
                    return;
                }

                boolean stopSpinner;
                boolean forwardError;
                switch (planResponse.getRequestType()) {
                    case FetchAllVelraNexTriggeredAlerts:
                    case FetchUsageForVelraNexDevice:
                    case FetchUsageForVelraNexGroup:
                    case FetchUsageForVelraNexUser:
                        stopSpinner = false;
                        forwardError = true;
                        break;
                    case SendStatsFetchRequest:
                    case SendStatsDetailFetchRequest:
                    case SendStatsReportRequest:
                    case SendGroupSyncRequest:
                        if (planResponse.getServerResponseCode() == ServerResponseCodeEnum.PendingServerResponse) {
                            stopSpinner = false;
                            forwardError = false;
                            break;
                        }
                    default:
                        stopSpinner = true;
                        forwardError = true;
                        break;
                }
                if (stopSpinner) {
                    activity.updateSpinner(false, false);
                }
                if (forwardError) {
                    handleVelraNexError(activity, planResponse);
                }
                Logger.debug("UsageViewBaseActivity",
                        Logger.format("<--> onVelraNexResponse(%s => %s)",
                                planResponse.getRequestType().name(),
                                planResponse.getServerResponseCode() != null ? planResponse
                                        .getServerResponseCode().name() : "null"));
            }
        });
    }

    @Override
    public void onTimestampResponse(TimestampResponse timestampResponse) {
    }

    /**
     * Responses whose GUID this activity did not record are ignored.
     */
    @Override
    public void onUsageResponse(final UsageResponse usageResponse) {
        if (pendingResponses.containsKey(usageResponse.getGuid())) {
            handleUsageResponse((Plan) pendingResponses.get(usageResponse.getGuid()), usageResponse);
        }
    }

    /**
     * Empty hook for subclasses. It receives failures that get no dialog and the results of closed
     * server error dialogs.
     */
    public void onVelraNexError(VelraNexResponse velraNexResponse) {
    }

    /**
     * Visibility is compared by reference, so only the passed instance stays visible and each
     * change is persisted.
     */
    public final void selectSingleSeries(IUsageSeries series) {
        for (IUsageSeries next : getUsageSeries()) {
            setSeriesVisible(next, next == series);
        }
    }

    @Override
    public void onError(final ServerResponseCodeEnum serverResponseCodeEnum) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                updateSpinner(false, false);
            }
        });
    }

    @Override
    public void onSuccess(final ServerResponseCodeEnum serverResponseCodeEnum) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                updateSpinner(false, false);
            }
        });
    }

    /**
     * Has no effect unless progressBarEnabled is set.
     */
    public final void setProgressBarActive(boolean active) {
        if (progressBarEnabled) {
            if (active) {
                getProgressBar().setVisibility(View.VISIBLE);
                getProgressBar().progressiveStart();
            } else {
                getProgressBar().setVisibility(View.GONE);
                getProgressBar().progressiveStop();
            }
        }
    }

    /**
     * The end is computed from the reference date first, because the start is derived from it.
     * Only with a timeline is the date header created, on the first call, its label updated and
     * loading started.
     */
    public final void refreshPeriod(Date date) {

        periodEndDate = computePeriodEnd(date);
        periodStartDate = computePeriodStart(periodEndDate);
        if (timelineEnabled) {
            if (timelineEnabled && dateHeaderFragment == null) {
                DateHeaderFragment newHeaderFragment = new DateHeaderFragment();
                if (dateHeaderFragment != newHeaderFragment) {
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();

                    if (dateHeaderFragment != null) {
                        dateHeaderFragment.usageHost = null;
                        dateHeaderFragment.updateDateLabel();
                        transaction.remove(dateHeaderFragment);
                    }
                    dateHeaderFragment = newHeaderFragment;
                    dateHeaderFragment.usageHost = this;
                    dateHeaderFragment.updateDateLabel();
                    transaction.replace(R.id.date_header_frame, dateHeaderFragment);

                    transaction.commit();
                }
            }

            dateHeaderFragment.updateDateLabel();
            setLoading(true);
        }
    }

    @Override
    public boolean isIntervalSupported(IntervalTypeEnum intervalTypeEnum) {
        return true;
    }

    /**
     * Persists the new state under the series key so getOrCreateSeries restores it on the next
     * reload. An unchanged state writes nothing.
     */
    public final void setSeriesVisible(IUsageSeries series, boolean visible) {
        if (series.getIsVisible() != visible) {
            String seriesKey = getSeriesKey((Plan) series.getPlanConfigs().get(0),
                    UsageCategoryEnum.Data);
            series.setIsVisible(visible);
            storePreference(String.format("%s %s", "Usage Series Visible", seriesKey),
                    String.valueOf(visible));
        }
    }

    public final PhoenixController getController()
    {
        return controller;
    }

    @Override
    public final UsageFilterEnum getUsageFilter()
    {
        return usageFilter;
    }

    @Override
    public final void onPointerCaptureChanged(boolean hasCapture)
    {
    }

    /**
     * Registered for locale changes, but its update does nothing.
     */
    public final class IdleObserver implements Observer
    {
        @Override
        public final void update(Observable observable, Object obj)
        {
        }
    }

    public final class DateRangeObserver implements Observer
    {

        /**
         * On a system time change, the period is recomputed with 1 ms before the current end as
         * the reference, which keeps the same interval and re-clamps it to the new clock. The
         * extra setLoading(true) reloads only if the parameters differ from the snapshot taken by
         * refreshPeriod.
         */
        @Override
        public final void update(Observable observable, Object obj)
        {
            Date endDate = new Date(getPeriodEndDate().getTime() - 1);
            refreshPeriod(endDate);
            if (timelineEnabled)
            {
                setLoading(true);
            }
        }
    }

    public final class PlanChangeObserver implements Observer
    {
        @Override
        public final void update(Observable observable, Object obj)
        {
            if (chartEnabled) {
                PlanConfig plan = null;
                if (billingPlanList != null) {
                    plan = selectedPlan;
                    billingPlanList = null;
                }
                if (plan != null) {
                    // If the aligned plan is no longer a billing plan
                    // we unalign
                    if (!getBillingPlans().contains(plan)) {
                        setSelectedPlan(null);
                        IntervalMenuBuilder curPlanBuilder = getPlanSelector();
                        if (curPlanBuilder.selectedPlanIndex >= 0 && curPlanBuilder.selectedPlanIndex != -1) {
                            curPlanBuilder.selectedPlanIndex = -1;
                        }
                    }
                    refreshPeriod(orientationChangeStartDate);
                }
                getPlanSelector().populateMenu();
            }
            cachedStartDate = null;
            cachedEndDate = null;

        }
    }

    public final class SeriesComparator implements Comparator
    {
        @Override
        public final int compare(Object first, Object second)
        {
            IUsageSeries series = (IUsageSeries) first;
            IUsageSeries otherSeries = (IUsageSeries) second;
            int result;
            int rank = getRank(series);
            int otherRank = getRank(otherSeries);
            if (rank < otherRank)
            {
                result = -1;
            }
            else if (rank > otherRank)
            {
                result = 1;
            }
            else
            {
                result = 0;
            }
            return result;
        }

        // Shared mobile plans first, then mobile, Wi-Fi and roaming
        private int getRank(IUsageSeries series)
        {
            PlanModeTypeEnum planModeType = series.getPlanModeType();
            boolean isShared = series.getBasePlanConfig().getIsShared();
            // A mode without a case keeps -1 and so sorts ahead of every ranked series.
            int rank = -1;
            switch (planModeType)
            {
                case Mobile:
                    rank = isShared ? 0 : 1;
                    break;
                case Roaming:
                    rank = 3;
                    break;
                case Wifi:
                    rank = 2;
                    break;
                default:
                    break;
            }
            return rank;
        }
    }
}
