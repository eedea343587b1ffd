/*
 * Turns the alarm manager's unacknowledged usage alerts into system notifications, shows or
 * cancels an ongoing usage-access reminder, and builds the plan usage data that is broadcast to
 * the light and dark home-screen widgets. start wires the store, alarm manager, plan manager and
 * network monitor, registers as a listener and posts message 1. From then on, handleEngineMessage
 * dispatches on message codes to re-diff alert notifications, rebuild or refresh the widget data
 * and rebroadcast it. widgetData is a lazily built cache that several handlers set to null to
 * force a rebuild from current plans. raisedAlerts remembers what was shown last, so each pass
 * only cancels or posts the difference.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;

import app.hibernation.Logger;

import app.network.NetworkContextMonitor;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import alarms.AlarmManager;

import app.context2.ServiceLocator;

import engine.EngineContext;

import com.velnovel.android.mdm.service.utils.DeviceUtils;

import app.velranex.VelraNexManager;

import app.status.PendingIntentFlags;

import app.db.upgrade.PersistentStoreManager;

import com.velnovel.android.mdm.client.common.widget.WidgetPlans;
import com.velnovel.android.mdm.client.common.widget.WidgetPlansDark;
import com.velnovel.android.mdm.service.entities.EngineCancellationException;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.WidgetConfig;
import com.velnovel.android.mdm.service.entities.WidgetData;
import com.velnovel.android.mdm.service.entities.WidgetSeries;
import com.velnovel.android.mdm.service.utils.AlarmRuleType;
import com.velnovel.android.mdm.service.utils.AlarmTextUtils;
import com.velnovel.android.mdm.service.utils.AppPermissionUtils;
import com.velnovel.android.mdm.service.utils.AppVersionUtils;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.RemainingUsageCalculator;
import com.velnovel.android.mdm.service.utils.ResourceUtil;

import events.MonitorType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plans.Alert;
import plans.Plan;
import plans.UsageRule;

public final class AlertNotificationManager extends PersistentNotificationService {

    public AlarmManager alerts;
    public VelraNexManager planManager;
    public NetworkContextMonitor networkMonitor;
    public WidgetData widgetData;
    public boolean isRefreshing = false;
    public boolean isStarted = false;
    /**
     * Cached on the first widget build and only cleared in stop, so later changes to the stored
     * setting are not seen until then.
     */
    public Boolean roamingCheckBoxState = null;
    public Boolean wifiCheckBoxState = null;
    /**
     * Alerts notified on the previous cancelAndRaiseNotifications pass, compared against the
     * current unacknowledged list to find what to cancel and what to post.
     */
    public ArrayList<Alert> raisedAlerts;
    /**
     * Built lazily by getRuleNotificationIds; it maps a rule name to a notification id shared by
     * every rule of the same kind in one plan mode.
     */
    public HashMap<String, Integer> notificationIdsByRule = null;
    /**
     * When true, every widget series reports a total usage of zero.
     */
    public boolean ignoreUsage = false;

    /**
     * Posts one notification under the given id, replacing any notification already posted with
     * that id. It does nothing when the stored notifications_enabled flag is false (it defaults to
     * true). Any exception while building or posting is logged and swallowed, so callers never see
     * a failure.
     */
    public final void fireNotification(Context context, int id, String group, String title, String message) {
        if (alerts.mStore.getBooleanContext("notifications_enabled", true)) {
            try {
                Logger.debug("MdmNotificationMgr", Logger.format("<--> fireNotification(%d,%s,%s,%s)",
                        id, group, title, message));
                NotificationCompat.Builder builder = createNotificationBuilder();
                builder.setTicker(title);
                builder.setSmallIcon(ResourceUtil.getResourceId(context, "ic_notification_statusbar", "drawable"));
                builder.setLargeIcon(ResourceUtil.loadBitmapByName(context,
                        "ic_launcher_round", "mipmap"));
                builder.setColor(ResourceUtil.getColorByName(context, "alert"));
                PendingIntent contentIntent = createLauncherIntent(id, context);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setContentIntent(contentIntent);
                // The group argument doubles as the channel id, so it must name a channel that
                // already exists.
                builder.setChannelId(group);
                // A visibility of 1 is NotificationCompat.VISIBILITY_PUBLIC, so the full content
                // shows on the lock screen.
                builder.setVisibility(1);
                builder.setCategory(group.equals("alarm.notification.channel") ? "alarm" : "status");
                // Alarm-channel notifications get PRIORITY_HIGH (1) and the alarm category;
                // everything else gets PRIORITY_DEFAULT (0) and the status category.
                builder.setPriority(group.equals("alarm.notification.channel") ? 1 : 0);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(message);
                builder.setStyle(style);
                getNotificationHelper().notify(id, builder.build());
            }
            catch (Exception e) {
                Logger.debug("MdmNotificationMgr", Logger.format("fireNotification(%s)", e.getMessage()));
            }
        }
    }
    
    /**
     * Shows an ongoing reminder asking for usage access, or cancels it. The reminder is hidden
     * when any one of four conditions holds: the device is unsupported, the accepted terms version
     * is too old, usage access is already granted, or a stored flag suppresses it. Because the
     * same id 666 is used for posting and cancelling, each call leaves the notification matching
     * the current state.
     */
    public final void sendUsagePermissionNotification() {
        Context context = ((ServiceLocator) engineContext).getContext().getApplicationContext();

        String lastAcceptedTermsVersion = settings.getStringContext("terms_of_use_accepted", "");
        boolean unsupportedDevice = !DeviceUtils.isSupported(context);
        // True unless the accepted terms version parses to at least 5.6 or starts with "develop".
        // For example, "5.5" parses to 5.5, is below 5.6 and is not a develop build, so the
        // reminder is hidden. A value of "6.0" passes the check.
        boolean wrongMdmVersion = !(AppVersionUtils.parseVersionNumber(lastAcceptedTermsVersion) >= 5.6f || 
                                    (lastAcceptedTermsVersion != null 
                                    && lastAcceptedTermsVersion.startsWith("develop")));
        boolean usageAlreadyEnabled = DeviceUtils.hasUsageAccess(context);
        boolean suppressed = settings.getBooleanContext("leanplum_suppress_usage_permission_dialogs", false);
        boolean hideNotif = unsupportedDevice ||wrongMdmVersion ||usageAlreadyEnabled ||suppressed;

        if (hideNotif) {
            // Cancelling rather than just returning removes a reminder posted earlier, once access
            // has been granted or the reminder is suppressed.
            getNotificationHelper().cancel(666);
            return;
        }
        
        NotificationManagerCompat notificationHelper = getNotificationHelper();
        
        // This builder targets the default channel directly instead of going through
        // createNotificationBuilder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default.notification.channel");

        builder.setSmallIcon(ResourceUtil.getResourceId(context, "ic_notification_statusbar", "drawable"));
        builder.setLargeIcon(ResourceUtil.loadBitmapByName(context, "ic_launcher_round", "mipmap"));
        builder.setContentTitle(ResourceUtil.getStringByName(context, "UsagePermissionPersistentNotifTitle"));
        builder.setContentText(ResourceUtil.getStringByName(context, "UsagePermissionPersistentNotifBody"));
        // The notification is ongoing, so the user cannot swipe it away; it only disappears
        // through the cancel above.
        builder.setOngoing(true);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(ResourceUtil.getStringByName(context, "UsagePermissionPersistentNotifBody"));
        builder.setStyle(style);
        // PRIORITY_LOW (-1) keeps the reminder below alert notifications.
        builder.setPriority(-1);
        
        Intent explainIntent = new Intent(Intent.ACTION_MAIN);
        explainIntent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),
                "com.velnovel.android.mdm.client.common.activity.LauncherActivity"));
        explainIntent.putExtra("usage_permission_popup", true);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // makes the launcher open fresh with the popup extra.
        explainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 1 keeps this pending intent separate from the settings intent below, which
        // uses request code 0.
        PendingIntent explainPendingIntent = PendingIntent.getActivity(context, 1, explainIntent, PendingIntentFlags.pendingIntentFlags);

        // Fall back to broader settings screens when usage access settings are not available
        Intent usageIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // Each fallback is tried only when nothing resolves the previous action. For example, if a
        // device has no usage-access screen but has a security screen, the button opens the
        // security settings.
        if (usageIntent.resolveActivity(context.getPackageManager()) == null){
            usageIntent.setAction(Settings.ACTION_SECURITY_SETTINGS);
            if (usageIntent.resolveActivity(context.getPackageManager()) == null){
                usageIntent.setAction(Settings.ACTION_SETTINGS);
            }
        }
        PendingIntent usagePendingIntent = PendingIntent.getActivity(context, 0, usageIntent, PendingIntentFlags.pendingIntentFlags);
        
        int redirectIconId = ResourceUtil.getResourceId(context, "ic_about", "drawable");
        NotificationCompat.Action redirectAction = new NotificationCompat.Action(redirectIconId, ResourceUtil.getStringByName(context, "UsagePermissionReadMore"), explainPendingIntent);
        builder.addAction(redirectAction);
        int gotoSettingsIconId = ResourceUtil.getResourceId(context, "ic_settings", "drawable");
        NotificationCompat.Action gotoSettingsAction = new NotificationCompat.Action(gotoSettingsIconId, ResourceUtil.getStringByName(context, "GoToSettings"), usagePendingIntent);
        builder.addAction(gotoSettingsAction);
        
        // Tapping the notification body opens the same explanation screen as the read-more action.
        builder.setContentIntent(explainPendingIntent);
        
        notificationHelper.notify(666, builder.build());
    }

    /**
     * Lazily fills the rule-name-to-id map on first use and returns the same map afterwards. Each
     * plan mode uses two ids: one shared by its daily rules and one shared by all its plan rules.
     * Mobile uses -1 and -2, Roaming uses -3 and -4, and Wifi uses -501 and -601. Because rules of
     * one kind share an id, a newer alert of that kind replaces the older notification instead of
     * stacking.
     */
    public final Map<String, Integer> getRuleNotificationIds() {
        if (notificationIdsByRule == null) {
            // The map must exist before the loop, because putRuleNotificationId writes nothing
            // while the field is null.
            notificationIdsByRule = new HashMap<String, Integer>();
            for (PlanModeTypeEnum planModeType : PlanModeTypeEnum.values()) {
                switch (planModeType) {
                    case Roaming:
                        putRuleNotificationId(planModeType, AlarmRuleType.LEGACY_RULE_DAILY, -3);
                        putRuleNotificationId(planModeType, AlarmRuleType.LEGACY_RULE_PLAN_LOWER, -4);
                        putRuleNotificationId(planModeType, AlarmRuleType.LEGACY_RULE_PLAN_UPPER, -4);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_DAILY, -3);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN, -4);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_THRESHOLD, -4);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_FORECAST, -4);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA, -4);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY, -4);

                        break;

                    case Wifi:
                        putRuleNotificationId(planModeType, AlarmRuleType.LEGACY_RULE_DAILY, -501);
                        putRuleNotificationId(planModeType, AlarmRuleType.LEGACY_RULE_PLAN_LOWER, -601);
                        putRuleNotificationId(planModeType, AlarmRuleType.LEGACY_RULE_PLAN_UPPER, -601);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_DAILY, -501);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN, -601);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_THRESHOLD, -601);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_FORECAST, -601);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA, -601);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY, -601);
                        break;

                    case Mobile:
                        putRuleNotificationId(planModeType, AlarmRuleType.LEGACY_RULE_DAILY, -1);
                        putRuleNotificationId(planModeType, AlarmRuleType.LEGACY_RULE_PLAN_LOWER, -2);
                        putRuleNotificationId(planModeType, AlarmRuleType.LEGACY_RULE_PLAN_UPPER, -2);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_DAILY, -1);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN, -2);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_THRESHOLD, -2);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_FORECAST, -2);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA, -2);
                        putRuleNotificationId(planModeType, AlarmRuleType.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY, -2);
                        break;
                }
            }
        }
        // The mode names form part of each key, so the same rule in different modes gets different
        // ids.
        return notificationIdsByRule;
    }

    /**
     * Returns the cached widget data, building it on first use from the current plans, the network
     * state and the display settings. The cache stays until a handler sets widgetData to null. The
     * result holds plans and flags only; usage totals are filled in by updateWidgetUsageData.
     */
    public final WidgetData getWidgetData() {
        if (widgetData == null) {
            Date now = new Date();
            widgetData = new WidgetData();
            widgetData.setTimestamp(now.getTime());
            int isMobileDataDisabled = Settings.Global.getInt(((ServiceLocator) networkMonitor.engineContext).getContext().getContentResolver(), "mobile_data", 1);
            // The global mobile_data setting defaults to 1 when absent. Only a value of 1 counts
            // as enabled; any other value marks mobile data as disabled.
            widgetData.setIsMobileDataDisabled(!(isMobileDataDisabled == 1));
            // Roaming is reported only while a mobile or Wi-Fi connection is up and the monitor
            // says the device is roaming.
            widgetData.setCurrentlyRoaming((networkMonitor.contextState.mobileConnected || networkMonitor.contextState.wifiConnected) && networkMonitor.isRoaming());
            
            // Wi-Fi is treated as aligned only when the stored alignment equals "mobile"; it is
            // shown as aligned only if some non-Wi-Fi plan is active now.
            boolean isWifiAligned = settings.getStringContext("wifi_alignment", "").equals("mobile");
            boolean isWifiAlignedToPlan = false;
           List<? extends Plan> plans = settings.fetchPlansForMobileSubscriber(((ServiceLocator) engineContext).subscriberContext.mobileSubscriber);
            for (Plan plan : plans) {
                PlanModeTypeEnum planModeType = plan.getPlanModeType();
                
                // Once the plan manager is ready, a Mobile plan is swapped for the config the
                // manager holds, so the widget uses that config rather than the stored row.
                if (planModeType == PlanModeTypeEnum.Mobile && planManager.isPlanReady()) {
                    plan = planManager.fetchPlanConfig(PlanModeTypeEnum.Mobile);
                }

                // Once one non-Wi-Fi plan is found active, later plans are no longer checked, so
                // the flag cannot flip back to false.
                if (isWifiAligned && !isWifiAlignedToPlan && planModeType != PlanModeTypeEnum.Wifi) {
                    isWifiAlignedToPlan = plan.isActiveAtTime(now);
                }

                WidgetSeries series = widgetData.getSeries(planModeType);
                boolean isVisible;
                switch (planModeType) {
                    case Wifi:
                        if (wifiCheckBoxState == null) {
                            // The stored checkbox state is read once and then kept in the field
                            // for later builds.
                            wifiCheckBoxState = getBooleanSetting(1, "wifi_check_box_state");
                        }
                        isVisible = wifiCheckBoxState.booleanValue();

                    break;
                    case Roaming:
                        if (roamingCheckBoxState == null) {
                            roamingCheckBoxState = getBooleanSetting(0, "roam_check_box_state");
                        }
                        isVisible = roamingCheckBoxState.booleanValue();

                    break;
                    default:
                        // Series for any other mode are always visible.
                        isVisible = true;
                }
                series.setIsVisible(isVisible);
                // Each plan is added to the series of its own mode, so one series can hold several
                // plans.
                series.addPlanConfig(plan);
            }
            widgetData.setIsWifiAlignedToPlan(isWifiAligned && isWifiAlignedToPlan);
            Logger.debug("MdmNotificationMgr", Logger.format("<--> getWidgetData(%s)", widgetData.toString()));
        }
        return widgetData;
    }

    /**
     * Stores one rule's id under the alarm name built from its mode and rule type. Those keys are
     * later looked up with an alert rule's name. It writes nothing while the map is null.
     */
    public final void putRuleNotificationId(final PlanModeTypeEnum pmt, final AlarmRuleType rule, final int id) {
        if (notificationIdsByRule != null) {
            notificationIdsByRule.put(AlarmRuleType.getAlarmName(pmt, rule), Integer.valueOf(id));
        }
    }

    /**
     * Reads every stored widget config and broadcasts the current widget data to them. If the
     * query fails, an empty list is used, and broadcastWidgetUpdate then sends nothing.
     */
    public final void loadAllWidgetConfigs() {
        PersistentStoreManager store = ((ServiceLocator) engineContext).persistentStoreManager;
        List<WidgetConfig> configs;
        try {
            configs = store.helper.getWidgetConfigDao().queryForAll();
            Logger.debug("PersistentStoreManager", Logger.format("<--> fetchAllWidgetConfigs(%d)", configs.size()));
        } catch (SQLException e) {
            configs = new ArrayList<WidgetConfig>();
            Logger.warn("PersistentStoreManager", Logger.format("<--> fetchAllWidgetConfigs(SQLException [%s])", e.getMessage()));
        }
        broadcastWidgetUpdate((ArrayList<WidgetConfig>) configs);
    }

    /**
     * Broadcasts the widget data to one widget only. A failed query or a missing row sends
     * nothing.
     */
    public final void loadWidgetConfig(int widgetId) {
        PersistentStoreManager store = ((ServiceLocator) engineContext).persistentStoreManager;
        Logger.debug("PersistentStoreManager", Logger.format("--> fetchAllWidgetConfigs(%d)", widgetId));
        WidgetConfig config = null;
        try {
            config = (WidgetConfig) store.helper.getWidgetConfigDao().queryForId(widgetId);
        } catch (SQLException e) {
            // a failed lookup leaves the config unset
        }
        if (config != null) {
            ArrayList<WidgetConfig> configs = new ArrayList<WidgetConfig>();
            configs.add(config);
            broadcastWidgetUpdate(configs);
        }
    }

    /**
     * Stores the widget's changed config (page, size) and redraws that widget.
     */
    public final void onWidgetConfigChanged(Intent intent) {
        // Nothing happens without the widget_config extra. The config is written before it is read
        // back, so the broadcast carries the stored row.
        if (intent != null && intent.hasExtra("widget_config")) {
            WidgetConfig config = intent.getParcelableExtra("widget_config");
            try {
                settings.helper.getWidgetConfigDao().createOrUpdate(config);
            } catch (SQLException e) {
                Logger.warn("PersistentStoreManager", Logger.format("<--> updateWidgetConfig(SQLException [%s])", e.getMessage()));
            }
            // getWidgetData alone builds the series without usage totals.
            if (widgetData == null)
                updateWidgetUsageData();
            // The config is re-read from the store, so if the write above failed, the previously
            // stored row is sent, or nothing is sent when no row exists.
            loadWidgetConfig(config.getId());
        }
    }

    /**
     * Drops the stored configs of the removed widgets.
     */
    public final void onWidgetsDeleted(Intent intent) {
        if (intent != null && intent.hasExtra("widget_config_ids")) {
            int[] ids = intent.getIntArrayExtra("widget_config_ids");
            // An empty id array skips the delete. A failed delete is only logged, so stale rows
            // can remain.
            if (ids.length > 0) {
                List<Integer> configIds = new ArrayList<Integer>();
                for (int id : ids) {
                    configIds.add(id);
                }
                try {
                    settings.helper.getWidgetConfigDao().deleteIds(configIds);
                } catch (SQLException e) {
                    Logger.warn("PersistentStoreManager", Logger.format("<--> deleteWidgetConfigs(SQLException [%s])", e.getMessage()));
                }
            }
        }
    }

    /**
     * Refreshes the timestamp, the mobile-data flag, the roaming flag and, for each series, the
     * total usage and triggered alerts. Each plan's usage is counted between the start and end of
     * its period that contains now. If the cache is empty, getWidgetData rebuilds it first, so the
     * series map is never empty just because of a null cache.
     */
    public final void updateWidgetUsageData() {
        Date now = new Date();
        getWidgetData().setTimestamp(now.getTime());
        
        int isMobileDataDisabled = Settings.Global.getInt(((ServiceLocator) networkMonitor.engineContext).getContext().getContentResolver(), "mobile_data", 1);
        getWidgetData().setIsMobileDataDisabled(!(isMobileDataDisabled == 1));

        getWidgetData().setCurrentlyRoaming((networkMonitor.contextState.mobileConnected || networkMonitor.contextState.wifiConnected) && networkMonitor.isRoaming());
        
        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> entry : getWidgetData().getSeriesMap().entrySet()) {
            WidgetSeries series = entry.getValue();
            
            ArrayList<Alert> triggeredAlerts = new ArrayList<Alert>();
            
            long totalUsage = 0L;
            for (Plan plan : series.getPlanConfigs()) {
                Date start = plan.clampToPeriodBoundary(now, PeriodBoundary.StartBoundary);
                Date end = plan.clampToPeriodBoundary(now, PeriodBoundary.EndBoundary);

                // For a shared plan, usage is the total of its group. For any other plan, it is
                // the non-zero-rated data usage recorded against that plan alone.
                if (plan.getIsShared()) {
                    VelraNexGroup velraNexGroup = (VelraNexGroup) plan.getGroup();
                    totalUsage += this.settings.fetchTotalVelraNexUsageForGroup(start.getTime(), end.getTime(), velraNexGroup);
                } else {
                totalUsage += this.settings.fetchTotalUsage(start.getTime(), end.getTime(), UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly, Collections.singletonList((PlanConfig) plan));
                }
                // The plan adjustment at this moment is added on top; it can be negative.
                totalUsage += plan.getPlanAdjustmentValueAtTime(now);

                ArrayList<Alert> planTriggeredAlerts = new ArrayList<Alert>();
                // Only unacknowledged alerts whose rule belongs to this exact plan are attached to
                // the series.
                for (Alert alert : (ArrayList<Alert>) alerts.copyUnacknowledgedAlerts()) {
                    UsageRule alertRule = alert.getAlertRule();
                    if (alertRule != null && alertRule.getPlanConfig() != null && alertRule.getPlanConfig().equals(plan)) {
                        planTriggeredAlerts.add(alert);
                    }
                }
                triggeredAlerts.addAll(planTriggeredAlerts);
            }
            Logger.debug("MdmNotificationMgr", Logger.format("<--> updateWidgetUsageData(%s [%d]",
                    entry.getKey().name(), totalUsage));
            // Negative totals are clamped to zero. For example, 1000 bytes of usage with a -1500
            // adjustment gives -500, which is reported as 0.
            series.setTotalUsage(ignoreUsage ? 0 : Math.max(0, totalUsage));
            series.setTriggeredAlerts(triggeredAlerts);
            // The rollover adjustment comes from the series' base plan only, not from every plan
            // in the series.
            series.setRolloverAdjustment(RemainingUsageCalculator.getRemainingUsage(series.getBasePlanConfig()));
        }
    }

    /**
     * Sends the same action, widget data and config list twice, as explicit broadcasts addressed
     * to each widget provider class, so both themes redraw. An empty config list sends nothing. If
     * a class lookup fails, the error is logged and no further broadcast is sent.
     */
    public final void broadcastWidgetUpdate(ArrayList<WidgetConfig> configs) {
        if (configs.size() > 0) {

            try {
        // Fire Broadcast Intent to update Light theme widget
        Intent lightThemeIntent = new Intent("com.velnovel.android.mdm.WIDGET_UPDATE");
        // getWidgetData builds the data if it is not cached, so the widgets always receive a
        // non-null object.
        lightThemeIntent.putExtra("widget_data", getWidgetData());
        lightThemeIntent.setClass(getContext(), Class.forName(WidgetPlans.class.getName()));
        lightThemeIntent.putParcelableArrayListExtra("widget_configs", configs);
                ((ServiceLocator) engineContext).getContext().sendBroadcast(lightThemeIntent);

        // Fire Broadcast Intent to update Dark theme widget
        Intent darkThemeIntent = new Intent("com.velnovel.android.mdm.WIDGET_UPDATE");
        darkThemeIntent.putExtra("widget_data", getWidgetData());
        darkThemeIntent.setClass(getContext(), Class.forName(WidgetPlansDark.class.getName()));
        darkThemeIntent.putParcelableArrayListExtra("widget_configs", configs);
                ((ServiceLocator) engineContext).getContext().sendBroadcast(darkThemeIntent);
            }
            catch (ClassNotFoundException ex)
            {
                Logger.error("MdmNotificationMgr", ex.getMessage());
            }
        }
    }

    /**
     * Posts message 4, so alert notifications, widget data and the persistent notification are all
     * rebuilt on the handler thread.
     */
    @Override
    public final void onDaySelected() {
        Logger.debug("MdmNotificationMgr", Logger.format("<--> onCurrentUnacknowledgedAlertsModified()"));
        sendEngineMessage(4, null);
    }

    @Override
    public final void start(EngineContext engine) throws EngineCancellationException {
        // Collaborators are assigned before listeners are registered and messages posted, because
        // every message handler uses settings, alerts or networkMonitor.
        super.start(engine);
        ServiceLocator serviceLocator = (ServiceLocator) engine;
        settings = serviceLocator.persistentStoreManager;
        alerts = serviceLocator.alarmManager;
        planManager = serviceLocator.velraNexManager;
        networkMonitor = (NetworkContextMonitor)serviceLocator.getMonitor(MonitorType.NetworkContextMonitor);
        alerts.mListeners.register(this);
        settings.addListener(this);
        createNotificationChannels(serviceLocator.getContext());
        // The persistent notification is drawn at once, without waiting for message 1 to be
        // handled.
        updateNotification();
        // Message 1 rebuilds the widget data from scratch and broadcasts it to every stored
        // widget.
        sendEngineMessage(1, null);
        sendUsagePermissionNotification();
    }

    @Override
    public final void handleEngineMessage(Message msg) {
        Logger.debug("MdmNotificationMgr", Logger.format("--> processMessage(%d)", msg.what));

        switch (msg.what) {
            case 4:
                cancelAndRaiseNotifications();
                // The cache is cleared after notifications are updated and before usage is
                // recomputed, so the widget series reflect the current plans.
                widgetData = null;
                updateWidgetUsageData();
                loadAllWidgetConfigs();
                updateNotification();
                break;

            case 5:
            case 2007:
                sendUsagePermissionNotification();
                break;

            case 2003:
            case 2005:
            case 2001:
                sendUsagePermissionNotification();
                updateWidgetUsageData();
                loadAllWidgetConfigs();
                updateNotification();
                break;

            case 1:
            case 2:
            case 3:
                widgetData = null;
                updateWidgetUsageData();
                loadAllWidgetConfigs();
                updateNotification();
                break;

            case 6:
                cancelAndRaiseNotifications();
                // The widget and permission refresh runs as a separate 2005 message after the
                // notification diff, not inline.
                sendEngineMessage(2005, null);
                break;

            default:
                Logger.warn("MdmNotificationMgr", Logger.format("We shouldn't be here! Received unexpected message [%s] ", msg));
        }

        Logger.debug("MdmNotificationMgr", "<-- processMessage()");
    }

    @Override
    public final void stop() {
        // The lock keeps listener removal and the clearing of cached state together as one step.
        // Listeners are only removed while the handler is ready.
        synchronized (this) {
            if (isHandlerReady()) {
                settings.helper.listeners.unregister(this);
                alerts.mListeners.unregister(this);
            }
            statusIconEnabled = null;
            // Clearing the cached checkbox states makes the next widget build read them from the
            // store again.
            roamingCheckBoxState = null;
            wifiCheckBoxState = null;
        }

        super.stop();
    }

    /**
     * Brings the shown alert notifications in line with the current unacknowledged alerts, using
     * Alert equality to compare them. For example, if {A, B} were raised and {B, C} are now
     * unacknowledged, A's notification id is cancelled, C is posted, B is left alone, and {B, C}
     * is remembered. Culling runs before raising, so when a new alert shares an id with a culled
     * one, the new notification stays visible.
     */
    public final void cancelAndRaiseNotifications() {
        Logger.debug("MdmNotificationMgr", "--> cancelAndRaiseNotifications()");
        ArrayList<Alert> triggeredAlerts = alerts.copyUnacknowledgedAlerts();

        if (raisedAlerts == null) {
            raisedAlerts = new ArrayList<Alert>();
        }

        for (Alert triggeredAlert : raisedAlerts) {
            if (!triggeredAlerts.contains(triggeredAlert)) {
                Logger.debug("MdmNotificationMgr", Logger.format("Culling notification for triggeredAlert [%d]", triggeredAlert.getId()));
                NotificationManagerCompat notificationHelper = getNotificationHelper();
                // The id is looked up from the rule name, so cancelling also removes any other
                // alert's notification that shares the same slot.
                notificationHelper.cancel(getRuleNotificationIds().get(triggeredAlert.getAlertRule().getRuleName()));
            }
        }

        for (Alert triggeredAlert : triggeredAlerts) {
            if (!raisedAlerts.contains(triggeredAlert)) {
                Logger.debug("MdmNotificationMgr", Logger.format("Raising notification for triggeredAlert [%d]", triggeredAlert.getId()));
                Context context = ((ServiceLocator) engineContext).getContext();
                long notificationThreshold = 0L;
                String notificationTitle = null;
                UsageRule alertRule = triggeredAlert.getAlertRule();

                switch (AlarmRuleType.fromAlarmName(triggeredAlert.getAlertRule().getRuleName())) {
                    case AUTOMATIC_RULE_PLAN_FORECAST:
                        notificationTitle = alertRule.getPlanConfig().getPlanModeType()
                                == PlanModeTypeEnum.Mobile
                                ? ResourceUtil.getStringByName(context, "AutoTriggeredNotification_Message_MobileForecastUsage")
                                : ResourceUtil.getStringByName(context, "AutoTriggeredNotification_Message_RoamingForecastUsage");
                        try {
                            // A forecast alert carries its forecast figure in its description as a
                            // base-10 number; an unparsable value falls back to 0.
                            notificationThreshold = Long.parseLong(triggeredAlert.getDescription(), 10);
                        } catch (NumberFormatException ex) {
                            Logger.warn("MdmNotificationMgr", "Caught an exception when converting forecast usage. ex: " + ex.getMessage());
                            notificationThreshold = 0L;
                        }

                        break;
                    case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                        notificationTitle = alertRule.getPlanConfig().getPlanModeType()
                                == PlanModeTypeEnum.Mobile
                                ? ResourceUtil.getStringByName(context, "Notification_LotsOfDataLeft_Format")
                                : ResourceUtil.getStringByName(context, "Notification_LotsOfDataLeft_Format");
                        try {
                            // The shown amount is the description value plus the plan's remaining
                            // usage; if parsing fails, 0 is used instead.
                            notificationThreshold = Long.parseLong(triggeredAlert.getDescription(), 10)
                                    + RemainingUsageCalculator.getRemainingUsage(alertRule.getPlanConfig());
                        } catch (NumberFormatException ex) {
                            Logger.warn("MdmNotificationMgr", "Caught an exception when converting data usage left. ex: " + ex.getMessage());
                            notificationThreshold = 0L;
                        }
                        break;
                    case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                        try {
                            notificationThreshold = Long.parseLong(triggeredAlert.getDescription(), 10);
                        } catch (NumberFormatException ex) {
                            Logger.warn("MdmNotificationMgr", "Caught an exception when converting data usage left. ex: " + ex.getMessage());
                            notificationThreshold = 0L;
                        }
                        if (alertRule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile) {
                            // A negative value means the finished cycle went over its limit and
                            // selects the over-limit text. For example, "-2048" picks the
                            // over-limit title, then becomes 2048 through the abs below.
                            notificationTitle = notificationThreshold < 0
                                    ? ResourceUtil.getStringByName(context, "Notification_LastBillingCycleCompletedOverLimit_Format")
                                    : ResourceUtil.getStringByName(context, "YouJustCompletedBillingCycle_Format");
                        } else {
                            notificationTitle = notificationThreshold < 0
                                    ? ResourceUtil.getStringByName(context, "Notification_LastBillingCycleCompletedOverLimit_Format")
                                    : ResourceUtil.getStringByName(context, "YouJustCompletedBillingCycle_Format");
                        }

                        notificationThreshold = Math.abs(notificationThreshold);
                        break;
                    default:
                        // Every other rule shows its own threshold in bytes, with a title chosen
                        // by plan mode. A mode not listed here leaves the title null, so no
                        // notification is posted.
                        notificationThreshold = triggeredAlert.getAlertRule().getThresholdAsByteCount();
                        switch (triggeredAlert.getAlertRule().getPlanConfig().getPlanModeType()) {
                            case Mobile:
                                notificationTitle = ResourceUtil.getStringByName(context, "Notification_MobileUsageExceededAlert");
                                break;
                            case Roaming:
                                notificationTitle = ResourceUtil.getStringByName(context, "Notification_RoamingUsageExceededAlert");
                                break;
                            case Wifi:
                                notificationTitle = ResourceUtil.getStringByName(context, "Notification_WiFiUsageExceededAlert");
                                break;
                        }
                }
                if (notificationTitle != null) {
                    int notificationId = getRuleNotificationIds().get(triggeredAlert.getAlertRule().getRuleName());
                    // Plan rule notification ids go to the alarm channel
                    String channel = (notificationId != -601
                            && notificationId != -501
                            && notificationId != -4
                            && notificationId != -3
                            && notificationId != -2
                            && notificationId != -1
                    ) ? "default.notification.channel"
                            : "alarm.notification.channel";
                    String notificationText = AlarmTextUtils.getAlarmTitle(context, triggeredAlert);
                    String message = AlarmTextUtils.formatAlarmMessage(context, triggeredAlert, notificationTitle, notificationThreshold);
                    fireNotification(context, notificationId, channel, notificationText, message);
                }
            }
        }

        raisedAlerts = new ArrayList<Alert>(triggeredAlerts);
        Logger.debug("MdmNotificationMgr", "<-- cancelAndRaiseNotifications()");
    }

    /**
     * Posts the new-version notification under id 13376. Tapping it opens the install URI from the
     * store. When nothing can handle that URI, it opens the app's store listing built from the
     * package name instead.
     */
    public final void fireNewVersionAvailableNotification(Context context) {
        String notificationText = ResourceUtil.getStringByName(context, "AboutScreen_ButtonTitle_NewVersionAvailable");
        String notificationMessage = ResourceUtil.getStringByName(context, "NewVersionAppAvailable");
        Logger.debug("NotificationManager", Logger.format("<--> fireNewVersionAvailableNotificationInternal(%d,%s,%s)", 13376, notificationText, notificationMessage));
        NotificationCompat.Builder builder = createNotificationBuilder();
        builder.setTicker(notificationText);
        builder.setSmallIcon(ResourceUtil.getResourceId(context, "ic_notification_statusbar", "drawable"));
        builder.setColor(ResourceUtil.getColorByName(context, "primary_blue"));
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(notificationMessage);
        builder.setStyle(style);
        String mdm_uri = settings.getStringContext("latest_mdm_install_uri", "");
        Uri uri = Uri.parse(mdm_uri);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
        PendingIntent pendingIntent;
        try {
            // Throwing here routes an unresolved install URI into the same fallback path as a real
            // ActivityNotFoundException.
            if (webIntent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            pendingIntent = PendingIntent.getActivity(context, 0, webIntent,
                    PendingIntentFlags.pendingIntentFlags);
        } catch (ActivityNotFoundException e) {
            Uri storeUri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
            webIntent = new Intent(Intent.ACTION_VIEW, storeUri);
            pendingIntent = PendingIntent.getActivity(context, 0, webIntent,
                    PendingIntentFlags.pendingIntentFlags);
        }
        builder.setContentTitle(notificationText);
        builder.setContentText(notificationMessage);
        builder.setContentIntent(pendingIntent);
        // Passing null clears any vibration pattern set by createNotificationBuilder.
        builder.setVibrate(null);
        getNotificationHelper().notify(13376, builder.build());
    }
}
