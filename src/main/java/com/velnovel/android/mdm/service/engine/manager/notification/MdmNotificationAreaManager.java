/*
 * Keeps three outputs in step with plan usage and triggered alerts: a cached WidgetData broadcast
 * to every stored widget config, an ongoing status notification, and one notification per
 * triggered alert. initialize takes its collaborators from the ServiceEngine, registers this
 * object for alert and setting events, and then posts the first notifications. From then on,
 * processMessage is the hub. Depending on the message code, it diffs triggered alerts against
 * those already raised (syncNotifications), clears and rebuilds the widgetData cache, rebroadcasts
 * it, and refreshes the ongoing notification. The widgetData cache and the lazily loaded roaming
 * and Wi-Fi check-box states are shared by the widget, notification and toggle paths, and stop
 * clears the check-box states.
 */
package com.velnovel.android.mdm.service.engine.manager.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Message;
import android.provider.Settings;

import com.velnovel.android.mdm.service.entities.AppPermission;
import com.velnovel.android.mdm.service.entities.PersistentContext;
import com.velnovel.android.mdm.service.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.WidgetConfig;
import com.velnovel.android.mdm.service.entities.WidgetData;
import com.velnovel.android.mdm.service.entities.WidgetSeries;

import com.velnovel.android.mdm.service.engine.ServiceEngine;
import com.velnovel.android.mdm.service.engine.api.EngineContext;
import com.velnovel.android.mdm.service.engine.api.PlanManager;
import com.velnovel.android.mdm.service.engine.constants.NotificationType;
import com.velnovel.android.mdm.service.engine.constants.ServiceComponent;
import com.velnovel.android.mdm.service.engine.data.UsageDataAccess;
import com.velnovel.android.mdm.service.engine.data.util.DateUtils;
import com.velnovel.android.mdm.service.engine.manager.alert.AlertManager;
import com.velnovel.android.mdm.service.engine.manager.base.BaseNotificationManager;
import com.velnovel.android.mdm.service.engine.manager.plan.PlanManagerImpl;
import com.velnovel.android.mdm.service.engine.monitor.network.NetworkMonitor;
import com.velnovel.android.mdm.service.exception.EngineException;
import com.velnovel.android.mdm.service.model.Alert;
import com.velnovel.android.mdm.service.model.Plan;
import com.velnovel.android.mdm.service.model.TriggeredAlert;
import com.velnovel.android.mdm.service.util.AlarmRule;
import com.velnovel.android.mdm.service.util.BoundaryType;
import com.velnovel.android.mdm.service.util.Logger;
import com.velnovel.android.mdm.service.util.PermissionHelper;
import com.velnovel.android.mdm.service.util.UsageHelper;

import f.h.e.e_2;
import f.h.e.f_2;
import f.h.e.j_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the BaseNotificationManager hooks; every field below is public and mutable, so any
 * code that writes to them directly bypasses the lazy loading done by the getters.
 */
public class MdmNotificationAreaManager extends BaseNotificationManager {
    /**
     * Supplies the triggered-alert list for syncNotifications and updateWidgetUsageData, and its
     * dataAccess is where fireNotification reads the notifications_enabled setting; both managers
     * are assigned in initialize.
     */
    public AlertManager                alertManager;
    public PlanManager                 planManager;

    /**
     * Read for connection and roaming state whenever widget data is built or refreshed.
     */
    public NetworkMonitor                    networkMonitor;
    /**
     * Alerts already raised as notifications at the end of the previous syncNotifications; it
     * stays null until the first sync and is then replaced by a fresh copy on each sync.
     */
    public List<TriggeredAlert>              raisedNotifications;
    /**
     * Lazily built cache; null means the next getWidgetData call reloads the plans, and
     * processMessage sets it to null to force that reload.
     */
    public WidgetData                        widgetData;
    /**
     * Boxed so that null can mean "not loaded yet"; the getters load it on first use and stop sets
     * it back to null.
     */
    public Boolean                           wifiCheckBoxState;
    public Boolean                           roamCheckBoxState;
    /**
     * When true, updateWidgetUsageData reports zero usage for every series regardless of what was
     * measured.
     */
    public boolean                           forceZeroUsage;
    /**
     * Maps an alarm name to its notification id; built once by getNotificationIds.
     */
    public Map<String, Integer>              notificationIds;

    /**
     * These remember the alert flags seen by the previous buildPersistentNotification call, so
     * sound and lights fire only when a flag turns on, not on every rebuild.
     */
    public boolean previousRoamingAlertFlag ;
    public boolean previousUsageAlertFlag ;

    /**
     * The cast requires getWidgetConfigs to return an ArrayList, because broadcastWidgetUpdate
     * takes that type to put the list into the intent.
     */
    public void broadcastAllWidgets() {
        broadcastWidgetUpdate((ArrayList<WidgetConfig>) ((ServiceEngine) getEngine()).dataAccess.getWidgetConfigs());
    }

    /**
     * Refreshes the timestamp, connection state and per-series usage on the cached data without
     * reloading the plans; if the cache is null, getWidgetData builds it first, so the plan list
     * comes from whenever the cache was last built.
     */
    public final void updateWidgetUsageData() {
        Date today = new Date();
        WidgetData widgetData = getWidgetData();
        widgetData.setTimestamp(today.getTime());
        widgetData.setNoConnection(!networkMonitor.isDataConnected());
        // Roaming counts only while a mobile connection is up, so roaming over Wi-Fi is not shown
        // as roaming.
        widgetData.setRoaming((networkMonitor.isRoaming() && networkMonitor.isMobileConnected()));
        /* Build Plan data */
        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> seriesEntry : widgetData.getSeriesMap().entrySet()) {
            /* for each widgetSeries, span all plans and add usage */
            long usage = 0;
            // Usage is summed over every plan in the series. For example, plans with 300 and 200
            // measured bytes and 50 prorated bytes each give 600.
            WidgetSeries series = seriesEntry.getValue();
            // Collects the triggered alerts of every plan in this series, so the series is
            // replaced with a complete list below.
            List<TriggeredAlert> triggeredAlerts = new ArrayList<TriggeredAlert>();
            for (Plan plan : series.getPlans()) {
                // The boundaries are taken relative to today, so usage is counted for each plan's
                // current period only.
                Date startBoundary = plan.getBoundary(today, BoundaryType.StartBoundary);
                Date endBoundary = plan.getBoundary(today, BoundaryType.EndBoundary);
                // Shared plans read group usage with no zero-rated filter; other plans count only
                // data usage that is not zero-rated, for that one plan.
                if (plan.isShared()) {
                    // when getting widget data for Velranex, we don't have to filter out rated or unrated usage.
                    usage += ((UsageDataAccess) dataAccess).getVelraNexUsage(startBoundary.getTime(),
                                                              endBoundary.getTime(), (VelraNexGroup) plan.getVelraNexGroup());
                } else {
                    // Passing a singleton list restricts the query to exactly this plan.
                    usage += ((UsageDataAccess) dataAccess).getUsage(startBoundary.getTime(),
                                                              endBoundary.getTime(),
                                                              Collections.singletonList((PlanConfig) plan),
                                                              UsageFilterEnum.NonZeroRatedOnly, UsageCategoryEnum.Data);
                }
                // Accumulate the prorated data into the total usage value
                usage += plan.getProratedUsage(today);
                // Get all reached alerts for this plan and add them to the list
                List<TriggeredAlert> plansAlerts = alertManager.getTriggeredAlerts();
                // The full triggered list is fetched again for every plan and filtered by equality
                // of the alert's plan; alerts whose Alert or plan is null are skipped.
                List<TriggeredAlert> reachedAlerts = new ArrayList<TriggeredAlert>();
                for (TriggeredAlert alert : plansAlerts) {
                    Alert config = alert.getAlert();
                    if (config != null && config.getPlan() != null && config.getPlan().equals(plan)) {
                        reachedAlerts.add(alert);
                    }
                }
                // Alerts from every plan of the series are merged into one list; an alert appears
                // once for each plan it matches.
                triggeredAlerts.addAll(reachedAlerts);
            }
            // Logs the series key and the summed usage before clamping.
            Logger.debug("<--> updateWidgetUsageData(%s [%d]", seriesEntry.getKey().name(),
                                      usage);
            // A negative sum, for example -40 after a negative prorated amount, is clamped to 0,
            // and forceZeroUsage overrides any value with 0.
            series.setUsage(forceZeroUsage ? 0 : Math.max(0, usage));
            series.setTriggeredAlerts(triggeredAlerts);
            // Unlike the usage above, the prorated figure comes only from the primary plan, not
            // from a sum over all plans.
            series.setProratedUsage(UsageHelper.getProratedUsage(series.getPrimaryPlan()));
        }
    }

    /**
     * Runs once when the engine starts this manager; the order of the steps matters.
     */
    @Override
    public void initialize(EngineContext engine) throws EngineException {
        // The base class is initialized first so that its state exists before the hooks below use
        // it.
        super.initialize(engine);
        ServiceEngine serviceEngine = (ServiceEngine) engine;

        // registerListeners dereferences dataAccess and alertManager, so these assignments must
        // come before it.
        dataAccess = serviceEngine.dataAccess;
        alertManager = serviceEngine.alertManager;
        planManager = serviceEngine.planManager;

        // The network monitor must be set before anything calls getWidgetData or
        // updateWidgetUsageData, because both read it.
        networkMonitor = (NetworkMonitor) serviceEngine.getComponent(ServiceComponent.NetworkContextMonitor);
        registerListeners();
        // Channels are created before any notification is posted to them.
        createNotificationChannels(serviceEngine.getContext());
        updatePersistentNotification();
        // Message code 1 is one of the codes processMessage treats as a full rebuild of widget
        // data, widget broadcasts and the ongoing notification.
        sendMessage(1);
        updateUsagePermissionNotification();
    }

    @Override
    public void onCurrentUnacknowledgedAlertsModified() {
        Logger.debug("<--> onCurrentUnacknowledgedAlertsModified()");
        // Message 4 first syncs alert notifications and then rebuilds and broadcasts the widget
        // data.
        sendMessage(4);
    }

    @Override
    public void updateWidget(int widget_id) {
        WidgetConfig config = ((ServiceEngine) getEngine()).dataAccess.getWidgetConfig(widget_id);

        if (config != null) {
            ArrayList<WidgetConfig> configs = new ArrayList<WidgetConfig>();
            configs.add(config);

            broadcastWidgetUpdate(configs);
        }
    }

    @Override
    public void updateUsagePermissionNotification() {
        Context context = ((ServiceEngine) getEngine()).getContext().getApplicationContext();

        PersistentContext item = ((UsageDataAccess) dataAccess).getPersistentContext("terms_of_use_accepted");
        // A missing record is passed on as an empty string rather than null.
        String termsOfUseAccepted = item == null ? "" : item.getValue();

        boolean hasUsagePermission = PermissionHelper.hasPermission(context, AppPermission.UsageAccess);
        boolean eligibleForUsagePermissionPopups = PermissionHelper.isEligibleForUsagePermissionPopups(context);
        // The version threshold is the literal 5.6f, compared against the stored acceptance value.
        boolean acceptedTermsOfUseAfterVersion = DateUtils
                .isAcceptedAfterVersion(5.6f, termsOfUseAccepted);
        // Because of this negation, the check below hides the prompt whenever
        // isUsagePackageInstalled returns true.
        boolean usagePackageNotInstalled = !PermissionHelper
                .isUsagePackageInstalled(context.getPackageManager());
        boolean suppressUsagePermissionDialogs = ((UsageDataAccess) dataAccess)
                .getBooleanSetting(
                        "leanplum_suppress_usage_permission_dialogs",
                        false);

        // The prompt is posted only when permission is missing, terms were accepted after the
        // threshold, the device is eligible, the package is not installed, and the suppress
        // setting is false; any one failing condition takes the first branch instead.
        if (hasUsagePermission
                || !acceptedTermsOfUseAfterVersion
                || !eligibleForUsagePermissionPopups
                || !usagePackageNotInstalled
                || suppressUsagePermissionDialogs) {
            // Both branches use id 666, so each call acts on the same notification slot.
            getNotificationManager().a(666);
        } else {
            j_2 notificationManager = getNotificationManager();
            f_2 builder = new f_2(context, "default.notification.channel");
            String iconTag = getStatusBarIconName();
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when no drawable has that name, and that 0 is then set as
            // the icon.
            int icon = resources.getIdentifier(iconTag, "drawable", packageName);

            builder.N.icon = icon;
            builder.a(DateUtils.getBitmap(context, "ic_launcher_round", "mipmap"));
            builder.b(DateUtils.getString(context, "UsagePermissionPersistentNotifTitle"));
            builder.a(DateUtils.getString(context, "UsagePermissionPersistentNotifBody"));
            builder.a(Notification.FLAG_ONGOING_EVENT, true);

            // Big Text Notification with BigTextStyle
            e_2 style = new e_2();
            // The body text is also set on the e_2 style object, so the same text is applied
            // twice: once directly and once through the style.
            style.a(DateUtils.getString(context, "UsagePermissionPersistentNotifBody"));
            builder.a(style);

            // Low priority keeps this persistent prompt less intrusive than the alert
            // notifications.
            builder.l = Notification.PRIORITY_LOW;
            // Opens the launcher activity of this package with the usage_permission_popup extra;
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // replaces any existing task.
            Intent learnMoreIntent = new Intent(Intent.ACTION_MAIN);
            learnMoreIntent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),
                                                         "com.velnovel.android.mdm.client.common.activity.LauncherActivity"));

            learnMoreIntent.putExtra("usage_permission_popup", true);
            learnMoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 1 differs from the 0 used for the settings intent, and
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
            PendingIntent learnMorePendingIntent = PendingIntent
                    .getActivity(context, 1, learnMoreIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            // resolveActivity returns null when no activity handles an action, so the intent falls
            // back from usage-access settings to security settings, then to general settings.
            Intent dataIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (dataIntent.resolveActivity(context.getPackageManager()) == null) {
                // Fall back to ACTION_SECURITY_SETTINGS if ACTION_USAGE_ACCESS_SETTINGS is missing
                dataIntent.setAction(Settings.ACTION_SECURITY_SETTINGS);
                if (dataIntent.resolveActivity(context.getPackageManager()) == null) {
                    // Fall back to ACTION_SETTINGS if ACTION_SECURITY_SETTINGS is missing
                    dataIntent.setAction(Settings.ACTION_SETTINGS);
                }
            }
            // FLAG_IMMUTABLE prevents the receiving side from changing this intent.
            PendingIntent dataPendingIntent = PendingIntent.getActivity(context, 0, dataIntent, PendingIntent.FLAG_IMMUTABLE);

            // Adds two actions with drawables looked up by name: read more, which reuses the
            // launcher PendingIntent, and go to settings.
            builder.a(context.getResources().getIdentifier("ic_about", "drawable", context.getPackageName()), DateUtils
                .getString(context, "UsagePermissionReadMore"), learnMorePendingIntent);
            builder.a(
                    context.getResources().getIdentifier("ic_settings", "drawable", context.getPackageName()),
                    DateUtils.getString(context, "GoToSettings"), dataPendingIntent);

            builder.f_4 = learnMorePendingIntent;

            // Posts under the same id 666 that the first branch uses.
            notificationManager.a(666, builder.a());
        }
    }

    @Override
    public f_2 buildPersistentNotification() {
        Context context = ((ServiceEngine) getEngine()).getContext();

        int smallIconTag = DateUtils.getResourceId(context, "ic_notification_statusbar", "drawable");
        boolean userNotificationsEnabled = isUserNotificationEnabled();
        int notifyPriority;
        // Enabled notifications get the status-bar icon at maximum priority; disabled ones switch
        // to the ic_notif_none drawable at minimum priority.
        if (userNotificationsEnabled) {
            notifyPriority = Notification.PRIORITY_MAX;
        } else {
            smallIconTag = context.getResources().getIdentifier("ic_notif_none", "drawable", context.getPackageName());
            notifyPriority = Notification.PRIORITY_MIN;
        }

        // The base builder is created after the choices above, so the icon and priority written
        // next override whatever it set.
        f_2 builder = super.buildPersistentNotification();

        builder.N.icon = smallIconTag;
        builder.l = notifyPriority;

        // This works as a rising edge. If the usage flag was false on the last call and is true
        // now, the notification alerts; on the next call with the flag still true, it does not.
        boolean shouldAlert = (getWidgetData().isRoamingAlert() && !previousRoamingAlertFlag) ||
                              (getWidgetData().isUsageAlert() && !previousUsageAlertFlag);

        if (shouldAlert) {
            // Vibration is added only when the ringer is in vibrate mode; VIBRATE_PATTERN comes
            // from the base class.
            builder.a(  Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
            int ringerMode = getAudioManager().getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                builder.N.vibrate = VIBRATE_PATTERN;
            }
        }

        // The flags are stored on every call, so the next build compares against this one even
        // when no alert fired.
        previousRoamingAlertFlag = getWidgetData().isRoamingAlert();
        previousUsageAlertFlag = getWidgetData().isUsageAlert();

        return builder;
    }

    @Override
    public WidgetData getWidgetData() {
        if (widgetData == null) {
            Date today = new Date();
            widgetData = new WidgetData();
            widgetData.setTimestamp(today.getTime());
            widgetData.setNoConnection(!networkMonitor.isDataConnected());
            widgetData.setRoaming((networkMonitor.isRoaming() && networkMonitor.isMobileConnected()));

            boolean mustDimWidget = false;
            // Dimming applies only when the wifi_alignment context value is exactly "mobile"; a
            // missing record counts as an empty string and never dims.
            PersistentContext alignment = ((UsageDataAccess) dataAccess).getPersistentContext("wifi_alignment");
            String alignmentValue = alignment == null ? "" : alignment.getValue();

            for (Plan plan : ((UsageDataAccess) dataAccess)
                    .getPlans(((ServiceEngine) getEngine()).subscriberManager.currentSubscriber)) {
                PlanModeTypeEnum planCustomType = plan.getPlanModeType();

                // While VelraNex is active, a mobile plan is replaced by the plan manager's
                // effective mobile plan, but the series is still chosen by the original plan's
                // mode.
                if (planCustomType == PlanModeTypeEnum.Mobile && ((PlanManagerImpl) planManager).isVelraNexActive()) {
                    plan = ((PlanManagerImpl) planManager).getEffectivePlan(PlanModeTypeEnum.Mobile);
                }

                // The first non-Wi-Fi plan found over its limit sets the dim flag, and later plans
                // are not checked. For example, with plans A under the limit and B over it, A
                // leaves the flag false and B sets it to true.
                if (alignmentValue.equals("mobile") && !mustDimWidget &&
                        planCustomType != PlanModeTypeEnum.Wifi) {
                    mustDimWidget = plan.isOverLimit(today);
                }

                // Plans are grouped into one series per plan mode type.
                WidgetSeries series = widgetData.getSeries(planCustomType);
                boolean editable;
                // Enablement follows the declaration order of the plan mode constants: the first
                // is always enabled, the second follows the roaming check box, the third follows
                // the Wi-Fi check box, and any later constant is enabled.
                switch (planCustomType.ordinal()) {
                case 0:
                    editable = true;
                    break;
                case 1:
                    editable = getRoamCheckBoxState();
                    break;
                case 2:
                    editable = getWifiCheckBoxState();
                    break;
                default:
                    editable = true;
                    break;
                }
                series.setEnabled(editable);
                // Every plan is added to its series, so several plans of the same mode share one
                // series.
                series.addPlan(plan);
            }

            // The alignment test is repeated here, so the widget is dimmed only when both the
            // alignment matches and an over-limit plan was found.
            widgetData.setDimmed(alignmentValue.equals("mobile") &&
                                    mustDimWidget);
            Logger.debug("<--> getWidgetData(%s)",
                               widgetData.toString());
        }

        return widgetData;
    }

    @Override
    public void stop() {
        synchronized (this) {
            // Listeners are unregistered only if the manager was started, since registration
            // happens during initialize.
            if (isStarted()) {
                unregisterListeners();
            }

            // Clearing the check-box states makes the next read reload them through loadSetting.
            super.persistentNotification = null;
            this.roamCheckBoxState = null;
            this.wifiCheckBoxState = null;
        }

        super.stop();
    }

    /**
     * Diffs the current triggered alerts against those raised last time: lapsed alerts have their
     * notification id passed to the notification manager, new alerts get a notification, and the
     * snapshot is then replaced. Membership uses equals on TriggeredAlert.
     */
    public final void syncNotifications() {
        List<TriggeredAlert> currentTriggeredAlerts = alertManager.getTriggeredAlerts();
        /* Instantiate list if null */
        if (raisedNotifications == null) {
            raisedNotifications = new ArrayList<TriggeredAlert>();
        }

        /* Extract any alerts that are no longer active */
        List<TriggeredAlert> lapsedAlerts = raisedNotifications;
        for (TriggeredAlert existingAlert : lapsedAlerts) {
            if (!currentTriggeredAlerts.contains(existingAlert)) {
                Logger.debug("Culling notification for triggeredAlert [%d]",
                                   existingAlert.getId());
                // The id comes from the alarm name, and several rules share one id per plan mode.
                getNotificationManager()
                        .a(getNotificationIds().get(existingAlert.getAlert().getAlarmName()));
            }
        }

        /* Extract new alerts that need to be raised... */
        List<TriggeredAlert> newTriggeredAlerts = currentTriggeredAlerts;
        // Only alerts absent from the previous snapshot are raised, so an alert that stays
        // triggered is not posted again.
        for (TriggeredAlert newAlert : newTriggeredAlerts) {
            if (!lapsedAlerts.contains(newAlert)) {
                Logger.debug("Raising notification for triggeredAlert [%d]",
                                   newAlert.getId());

                Context context = ((ServiceEngine) getEngine()).getContext();

                String notificationMessage = null;

                /* Set the alert string */
                long usage = 0;
                Alert alertModel = newAlert.getAlert();
                // The message text and the usage figure depend on the alarm rule's position in
                // AlarmRule; the three special positions parse the alert's value as a base-10
                // long.
                switch (AlarmRule.fromAlarmName(newAlert.getAlert().getAlarmName()).ordinal()) {
                case 7:
                    if (alertModel.getPlan().getPlanModeType() == PlanModeTypeEnum.Mobile) {
                        notificationMessage = DateUtils
                                .getString(context, "AutoTriggeredNotification_Message_MobileForecastUsage");
                    } else {
                        notificationMessage = DateUtils
                                .getString(context, "AutoTriggeredNotification_Message_RoamingForecastUsage");
                    }

                    // If parsing fails, the error is logged, usage stays 0, and the notification
                    // is still fired with the message chosen above.
                    try {
                        usage = Long.parseLong(newAlert.getValue(), 10);
                    } catch (NumberFormatException e) {
                        Logger.error("MdmNotificationMgr",
                                           "Caught an exception when converting forecast usage. ex: " +
                                                   e.getMessage());
                    }
                    break;
                case 8:
                    if (alertModel.getPlan().getPlanModeType() == PlanModeTypeEnum.Mobile) {
                        notificationMessage = DateUtils
                                .getString(context, "Notification_LotsOfDataLeft_Format");
                    } else {
                        notificationMessage = DateUtils.getString(context, "Notification_LotsOfDataLeft_Format");
                    }

                    try {
                        // The prorated amount is added only after a successful parse; a value such
                        // as "abc" throws first and leaves usage at 0.
                        usage = Long.parseLong(newAlert.getValue(), 10);
                        // update the data by adding prorated amount
                        usage += UsageHelper.getProratedUsage(alertModel.getPlan());
                    } catch (NumberFormatException e) {
                        Logger.error("MdmNotificationMgr",
                                           "Caught an exception when converting data usage left. ex: " +
                                                   e.getMessage());
                    }
                    break;
                case 9:
                    long bytesNotUsed = 0L;
                    try {
                        bytesNotUsed = Long.parseLong(newAlert.getValue(), 10);
                    } catch (NumberFormatException e) {
                        Logger.error("MdmNotificationMgr",
                                "Caught an exception when converting data usage left. ex: " + e.getMessage());
                    }
                    // A negative value selects the over-limit text. For example, "-2048" picks
                    // that text and reports 2048 through Math.abs; "512" picks the completed-cycle
                    // text and reports 512.
                    if (alertModel.getPlan().getPlanModeType() == PlanModeTypeEnum.Mobile) {
                        if (bytesNotUsed < 0) {
                            notificationMessage =
                                    DateUtils.getString(context, "Notification_LastBillingCycleCompletedOverLimit_Format");
                        } else {
                            notificationMessage =
                                    DateUtils
                                    .getString(context, "YouJustCompletedBillingCycle_Format");
                        }
                    } else {
                        if (bytesNotUsed < 0) {
                            notificationMessage =
                                    DateUtils.getString(context, "Notification_LastBillingCycleCompletedOverLimit_Format");
                        } else {
                            notificationMessage =
                                    DateUtils.getString(context, "YouJustCompletedBillingCycle_Format");
                        }
                    }
                    usage = Math.abs(bytesNotUsed);
                    break;
                default:
                    // Any other rule picks its text from the plan mode position and reports the
                    // alert's threshold; a mode past the third gets no text, so nothing is fired,
                    // yet the alert is still stored in the snapshot below.
                    switch (newAlert.getAlert().getPlan().getPlanModeType().ordinal()) {
                        case 0:
                            notificationMessage =
                                    DateUtils.getString(context, "Notification_MobileUsageExceededAlert");
                            break;
                        case 1:
                            notificationMessage =
                                    DateUtils.getString(context, "Notification_RoamingUsageExceededAlert");
                            break;
                        case 2:
                            notificationMessage =
                                    DateUtils.getString(context, "Notification_WiFiUsageExceededAlert");
                            break;
                    }
                    usage = newAlert.getAlert().getThreshold();
                    break;
                }

                // A null message skips posting entirely.
                if (notificationMessage != null) {
                    // The alarm name must be in the id map, because unboxing a missing key's null
                    // throws a NullPointerException, which is not caught here.
                    int id = getNotificationIds().get(newAlert.getAlert().getAlarmName());
                    // Every id that getNotificationIds assigns is in this set, so alerts with a
                    // mapped id go to the alarm channel.
                    String channelId = (id == -601 || id == -501 ||
                            id == -4 ||
                            id == -3 ||
                            id == -2 ||
                            id == -1)
                            ? "alarm.notification.channel" : "default.notification.channel";
                    // The title and message are formatted from the alert, the chosen text and the
                    // usage figure.
                    this.fireNotification(context, id, channelId, DateUtils.getAlertTitle(context, newAlert),
                                          DateUtils.getAlertMessage(context, newAlert,
                                                                                     notificationMessage, usage));
                }
            }
        }

        /* Reset the current notification state */
        raisedNotifications = new ArrayList<TriggeredAlert>(currentTriggeredAlerts);
    }

    /**
     * Loaded once through loadSetting with argument 0 and cached until stop clears it.
     */
    public final boolean getRoamCheckBoxState() {
        if (roamCheckBoxState == null) {
            roamCheckBoxState = loadSetting(
                                                       "roam_check_box_state", 0);
        }
        return roamCheckBoxState;
    }

    /**
     * Same lazy pattern as the roaming state, but loadSetting gets argument 1.
     */
    public final boolean getWifiCheckBoxState() {
        if (wifiCheckBoxState == null) {
            wifiCheckBoxState = loadSetting("wifi_check_box_state",
                                                       1);
        }
        return wifiCheckBoxState;
    }

    /**
     * Built once. Within each plan mode, the daily rules share one id and all plan rules share
     * another, with a separate pair for each of the first three mode constants.
     */
    public final Map<String, Integer> getNotificationIds() {
        if (notificationIds == null) {
            // The map must exist before putAlarmNotificationId is called, because that method does
            // nothing while the map is null.
            notificationIds = new HashMap<String, Integer>();
            for (PlanModeTypeEnum planModeType : PlanModeTypeEnum.values())
                switch (planModeType.ordinal()) {
                case 0:
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.LEGACY_RULE_DAILY,
                                           -1);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.LEGACY_RULE_PLAN_LOWER,
                                           -2);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.LEGACY_RULE_PLAN_UPPER,
                                           -2);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_DAILY,
                                           -1);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN, -2);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_THRESHOLD,
                                           -2);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_FORECAST,
                                           -2);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA,
                                           -2);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY,
                                           -2);
                    break;
                case 1:
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.LEGACY_RULE_DAILY,
                                           -3);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.LEGACY_RULE_PLAN_LOWER,
                                           -4);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.LEGACY_RULE_PLAN_UPPER,
                                           -4);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_DAILY,
                                           -3);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN,
                                           -4);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_THRESHOLD,
                                           -4);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_FORECAST,
                                           -4);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA,
                                           -4);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY,
                                           -4);
                    break;
                case 2:
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.LEGACY_RULE_DAILY,
                                           -501);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.LEGACY_RULE_PLAN_LOWER,
                                           -601);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.LEGACY_RULE_PLAN_UPPER,
                                           -601);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_DAILY,
                                           -501);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN,
                                           -601);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_THRESHOLD,
                                           -601);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_FORECAST,
                                           -601);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA,
                                           -601);
                    putAlarmNotificationId(planModeType,
                                           AlarmRule.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY,
                                           -601);
                    break;
                }
        }

        return notificationIds;
    }

    /**
     * Subscribes this object to alert events and setting changes; it must run only after
     * initialize has assigned alertManager and dataAccess.
     */
    public void registerListeners() {
        /* Start listening to alert events */
        alertManager.alertListeners.register(this);
        ((UsageDataAccess) dataAccess).eventHub.settingListeners
                .register(this);
    }

    /**
     * Removes the same two subscriptions in reverse order; stop calls this only when the manager
     * was started.
     */
    public void unregisterListeners() {
        ((UsageDataAccess) dataAccess).eventHub.settingListeners
                .unregister(this);
        alertManager.alertListeners.unregister(this);
    }

    @Override
    public void onWidgetConfigChanged(Intent intent) {
        if (intent != null && intent.hasExtra("widget_config")) {
            WidgetConfig config = intent.getParcelableExtra("widget_config");
            // A size of 0 marks a config that is not stored yet, so it is inserted; any other size
            // updates the existing record.
            if (config.getSize() == 0) {
                ((ServiceEngine) getEngine()).dataAccess.insertWidgetConfig(config);
            } else {
                ((ServiceEngine) getEngine()).dataAccess.updateWidgetConfig(config);
            }
            // A cache built fresh by getWidgetData alone has plans but no usage, so usage is
            // filled in before the first broadcast.
            if (widgetData == null)
                updateWidgetUsageData();
            updateWidget(config.getWidgetId());
        }
    }

    @Override
    public void setForceZeroUsage(boolean filtered) {
        this.forceZeroUsage = filtered;
    }

    @Override
    public void onWidgetsDeleted(Intent intent) {
        if (intent != null && intent.hasExtra("widget_config_ids")) {
            int[] ids = intent.getIntArrayExtra("widget_config_ids");
            if (ids.length > 0) {
                List<WidgetConfig> configs = new ArrayList<WidgetConfig>();
                for (int id : ids) {
                    // Only the id is set on each config, which is all that deletion is given.
                    WidgetConfig config = new WidgetConfig();
                    config.setWidgetId(id);
                    configs.add(config);
                }
                ((ServiceEngine) getEngine()).dataAccess.deleteWidgetConfigs(configs);
            }
        }
    }

    @Override
    public void showNotification(NotificationType notificationType) {
        super.showNotification(notificationType);

        Context context = ((ServiceEngine) getEngine()).getContext().getApplicationContext();

        switch (notificationType.ordinal()) {
        // The first type adds nothing beyond what the base class does.
        case 0:
            break;
        case 1:
            // The second and third types both post under id -100, on different channels, with
            // different titles and the same message.
            this.fireNotification(context, -100,
                                  "alarm.notification.channel",
                                  DateUtils.getString(context, "Notification_NewSIMDetected"),
                                  DateUtils.getString(context, "Notification_SIMUsageSaved"));
            break;
        case 2:
            this.fireNotification(
                    context, -100,
                    "default.notification.channel",
                    DateUtils.getString(context, "Notification_ChangeSIM"),
                    DateUtils.getString(context, "Notification_SIMUsageSaved"));
            break;
        case 5:
            // The sixth type uses id 61001, which cancelNotification also uses for that same type.
            this.fireNotification(
                    context, 61001,
                    "default.notification.channel",
                    DateUtils.getString(context, "VelraNex_DeviceRemovedAlert_Title"),
                    DateUtils.getString(context, "VelraNex_Notification_DeviceRemoved_Message"));
            break;
        // Any other type, including the fourth and fifth, only logs an error.
        default:
            Logger.error("MdmNotificationMgr",
                    "We shouldn't be here! notificationType: " +
                    notificationType);
            break;
        }
    }

    /**
     * Sends the same data and configs to two explicitly targeted receiver classes looked up by
     * name; a null or empty list sends nothing.
     */
    public void broadcastWidgetUpdate(ArrayList<WidgetConfig> configs) {
        if (configs != null && configs.size() > 0) {
            // If the first class is missing, the exception also skips the second broadcast; if
            // only the second is missing, the first has already been sent.
            try {
                Intent intent = new Intent("com.velnovel.android.mdm.WIDGET_UPDATE");
                intent.putExtra("widget_data", getWidgetData());
                intent.setClass(getContext(),
                                Class.forName("com.velnovel.android.mdm.client.common.widget.WidgetPlans"));
                intent.putParcelableArrayListExtra("widget_configs",
                                                   configs);
                ((ServiceEngine) getEngine()).getContext().sendBroadcast(intent);

                intent = new Intent("com.velnovel.android.mdm.WIDGET_UPDATE");
                intent.putExtra("widget_data", getWidgetData());
                intent.setClass(getContext(),
                                Class.forName("com.velnovel.android.mdm.client.common.widget.WidgetPlansDark"));
                intent.putParcelableArrayListExtra("widget_configs",
                                                   configs);
                ((ServiceEngine) getEngine()).getContext().sendBroadcast(intent);
            } catch (ClassNotFoundException e) {
                Logger.error("MdmNotificationMgr", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onPersistentNotificationComponentChanged(PersistentNotificationComponentEnum component,
                                      boolean isOnOffType) {
        switch (component.ordinal()) {
            case 0 :
                setBackgroundDataState(isOnOffType);
                break;
            case 1 :
                setBillingCycleEndState(isOnOffType);
                break;
            case 3 :
                // The setting is written only when the value actually changes, then the cache is
                // updated, and then the roaming series is enabled or disabled to match.
                if (getRoamCheckBoxState() != isOnOffType) {
                    saveSetting(
                            "roam_check_box_state", isOnOffType);
                    roamCheckBoxState = isOnOffType;
                    setPlanModeEnabled(PlanModeTypeEnum.Roaming, isOnOffType);
                }
                break;
            case 4 :
                // Same sequence for Wi-Fi: save, update the cache, then toggle the Wi-Fi series.
                if (getWifiCheckBoxState() != isOnOffType) {
                    saveSetting(
                            "wifi_check_box_state", isOnOffType);
                    wifiCheckBoxState = isOnOffType;
                    setPlanModeEnabled(PlanModeTypeEnum.Wifi, isOnOffType);
                }
                break;
        }
    }

    @Override
    public void cancelNotification(NotificationType notificationType) {
        switch (notificationType.ordinal()) {
        case 0:
        case 1:
        case 2:
        case 4:
            String errorMsg = "Cancel not supported. notificationType: " +
                    notificationType;
            break;
        case 5:
            // 61001 matches the id that showNotification posts for this type.
            getNotificationManager().a(
                    61001);
            break;
        default:
            Logger.error("MdmNotificationMgr",
                    "We shouldn't be here! notificationType: " +
                    notificationType);
            break;
        }
    }

    /**
     * Keys the id by the alarm name that AlarmRule builds from the mode and rule; a later put with
     * the same key overwrites the earlier one.
     */
    public final void putAlarmNotificationId(
                                        PlanModeTypeEnum planModeType,
                                        AlarmRule alarmRule, int id) {
        if (notificationIds != null) {
            notificationIds.put(
                    AlarmRule.getAlarmName(planModeType, alarmRule), id);
        }
    }

    @Override
    public void processMessage(Message msg) {
        Logger.debug("--> processMessage(%d)", msg.what);

        switch (msg.what) {
        // Codes 1 to 3 clear the cache so the plans are reloaded, fill in usage, and only then
        // broadcast and refresh, so widgets never receive a cache without usage.
        case 1:
        case 2:
        case 3:
            widgetData = null;
            updateWidgetUsageData();
            broadcastAllWidgets();
            updatePersistentNotification();
            break;
        case 4:
            // Code 4 syncs alert notifications first, so the series built next already contain the
            // current triggered alerts.
            syncNotifications();
            widgetData = null;
            updateWidgetUsageData();
            broadcastAllWidgets();
            updatePersistentNotification();
            break;
        case 5:
        // Codes 5 and 2007 only re-evaluate the usage-access prompt.
        case 2007:
            updateUsagePermissionNotification();
            break;
        case 6:
            // Code 6 syncs notifications and then queues 2005 for a refresh.
            syncNotifications();
            sendMessage(2005);
            break;
        case 2001:
        case 2003:
        // These codes refresh usage without clearing the cache, so the plan list from the last
        // rebuild is kept.
        case 2005:
            updateUsagePermissionNotification();
            updateWidgetUsageData();
            broadcastAllWidgets();
            updatePersistentNotification();
            break;
        default:
            Logger
                    .error("MdmNotificationMgr",
                                         Logger.format(
                                                                "We shouldn't be here! Received unexpected message [%s] ",
                                                                msg));
            break;
        }
    }

    /**
     * Flips a series on or off and redraws the ongoing notification; if no series exists for that
     * mode, nothing changes.
     */
    public final void setPlanModeEnabled(PlanModeTypeEnum planModeType, boolean enabled) {
        WidgetSeries series = getWidgetData().getSeries(planModeType);

        if (series != null) {
            series.setEnabled(enabled);
            updatePersistentNotification();
        }
    }

    /**
     * Posts a single notification unless the notifications_enabled setting, which defaults to
     * true, is off; any exception is logged at debug level and swallowed.
     */
    public final void fireNotification(Context context,int notificationId,   String channelId, String tickerText, String contentText) {
        boolean enabled = ((UsageDataAccess) alertManager.dataAccess)
                .getBooleanSetting(
                        "notifications_enabled", true);

        if (enabled) {
            try {
                Logger.debug("<--> fireNotification(%d,%s,%s,%s)",
                                   notificationId, channelId, tickerText, contentText);

                f_2 builder = createNotificationBuilder();
                builder.N.tickerText = f_2.d(tickerText);
                int iconId = context.getResources().getIdentifier("ic_notification_statusbar", "drawable", context.getPackageName());

                builder.N.icon = iconId;
                builder.a(DateUtils.getBitmap(context, "ic_launcher_round", "mipmap"));
                // The accent color comes from the color resource named alert.
                builder.C = DateUtils.getColor(context, "alert");
                // The tap action is built from the notification id, so each id gets its own
                // content intent.
                PendingIntent contentIntent = this.createContentIntent(context, notificationId);

                builder.b(tickerText);
                builder.a(contentText);
                builder.f_4 = contentIntent;
                builder.I = channelId;

                builder.D = Notification.VISIBILITY_PUBLIC;

                // The alarm channel gets the alarm category and high priority. For example,
                // syncNotifications passes alarm.notification.channel for id -2; every other
                // channel gets the status category and default priority.
                builder.A = channelId.equals("alarm.notification.channel") ?
                        Notification.CATEGORY_ALARM : Notification.CATEGORY_STATUS;
                builder.l =
                        channelId.equals("alarm.notification.channel")
                        ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT;

                e_2 style = new e_2();
                style.a(contentText);
                builder.a(style);

                getNotificationManager().a(notificationId, builder.a());
            } catch (Exception e) {
                Logger.debug("fireNotification(%s)", e.getMessage());
            }
        }
    }

    @Override
    public void showNewVersionNotification(Context context) {
        showAppUpdateNotification(context, "AboutScreen_ButtonTitle_NewVersionAvailable", "NewVersionAppAvailable", "primary_blue");
    }

    @Override
    public String getStatusBarIconName() {
        return "ic_notification_statusbar";
    }
}
