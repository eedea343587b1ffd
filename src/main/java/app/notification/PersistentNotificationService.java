/*
 * Builds and maintains an ongoing notification that keeps the owning service in the foreground,
 * along with a general alerting builder and the notification channels both use. Plan and
 * alert-rule callbacks are forwarded as messages with codes 2 and 3 rather than handled inline,
 * and updateNotification redraws the notification from getWidgetData. On/off settings are stored
 * as "1"/"0" strings in the persistent store held in settings, which has to be assigned before any
 * setting is read or written. At run time the class is cast to AlertNotificationManager, and the
 * application context from the engine context is cast to Service.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PersistentContext;
import com.velnovel.android.mdm.service.entities.WidgetData;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;
import com.velnovel.android.mdm.service.utils.ResourceUtil;
import com.velnovel.android.mdm.service.utils.WidgetViewHelper;

import alarms.DaySelectionListener;

import app.context2.BaseEngineComponent;
import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.db.upgrade.SurveyCallbacks;
import app.status.PendingIntentFlags;

import engine.PlanListener;

import listeners.ListenerSet;

import plans.Alert;
import plans.Plan;
import plans.UsageRule;

public abstract class PersistentNotificationService extends BaseEngineComponent implements PlanListener, SurveyCallbacks, DaySelectionListener {
    /**
     * Android vibration pattern: alternating off and on durations in milliseconds, starting with a
     * delay.
     */
    public static final long[] vibratePattern;
    public static volatile AlertNotificationManager instance;
    public AudioManager audioManager;
    /**
     * Cached status_icon setting; it stays null until first read, which only happens below API 26.
     */
    public Boolean statusIconEnabled;
    public PersistentStoreManager settings;
    public NotificationManagerCompat widgetUpdater;
    /**
     * True once startForeground has run, so later updates go through notify and disabling goes
     * through stopForeground instead of cancel.
     */
    public boolean foregroundStarted = false;


    static {
        vibratePattern = new long[]{100, 80, 120, 50, 150, 50, 350, 300};

    }

    public PersistentNotificationService() {
        // The listener set is created but not kept.
        new ListenerSet<>();
    }
    
    public static void createNotificationChannels(Context context) {
        // Channels exist only from API 26; importance 2 is the platform's low level, which is
        // silent, and 4 the high level, so only the alarm channel may sound.
        if (Build.VERSION.SDK_INT >= 26) {
            WidgetViewHelper.createNotificationChannel(context, "persistent.notification.channel", R.string.persistent_notification_channel_name, R.string.persistent_notification_channel_description, 2);
            WidgetViewHelper.createNotificationChannel(context, "default.notification.channel", R.string.notification_channel_name, R.string.notification_channel_description, 2);
            WidgetViewHelper.createNotificationChannel(context, "alarm.notification.channel", R.string.alarm_notification_channel_name, R.string.alarm_notification_channel_description, 4);
        }
    }

    public static PendingIntent createLauncherIntent(int requestCode, Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        // Targets the launcher activity by explicit class name inside this app's own package;
        // requestCode keeps otherwise identical PendingIntents apart.
        intent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(), "com.velnovel.android.mdm.client.common.activity.LauncherActivity"));
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntentFlags.pendingIntentFlags);
    }

    // Reads a "1"/"0" setting, storing the default first when it is missing.
    public final boolean getBooleanSetting(int defaultValue, String settingName) {
        // The default is written as its decimal string, so 1 becomes "1"; any stored value other
        // than 1, such as 0, reads back as false.
        PersistentContext settingContext = this.settings.fetchPersistentContext(settingName);
        if (settingContext == null) {
            settingContext = this.settings.updatePersistentContext(settingName, String.valueOf(defaultValue));
        }
        return settingContext.getValueAsInt() == 1;
    }

    public final NotificationCompat.Builder createNotificationBuilder() {
        Context applicationContext = ((ServiceLocator) this.engineContext).getApplicationContext();
        // Channels are ensured before each build so that the channel id used here exists on API 26
        // and later.
        createNotificationChannels(applicationContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "default.notification.channel");
        int icon = ResourceUtil.getResourceId(applicationContext, "ic_notification_statusbar", "drawable");
        builder.setSmallIcon(icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setVibrate(vibratePattern);
        builder.setAutoCancel(true);
        // Defaults 5 combines sound (1) and lights (4); priority 2 is the maximum and visibility 1
        // shows full content on the lock screen.
        builder.setDefaults(5);
        builder.setVisibility(1);
        builder.setPriority(2);
        return builder;
    }

    public final boolean isStatusIconEnabled() {
        // From API 26 the result is always true and the setting is never read; below that it is
        // read once, defaulting to enabled, then cached.
        if (Build.VERSION.SDK_INT >= 26) {
            return true;
        }
        if (this.statusIconEnabled == null) {
            this.statusIconEnabled = getBooleanSetting(1, "status_icon");
        }
        return this.statusIconEnabled;
    }

    @Override
    public final void onPlanConfigChanged(Plan plan) {
        // Posts the plan under code 2 to the handler, so the work runs on the handler's thread
        // instead of the caller's.
        this.handler.sendMessage(this.handler.obtainMessage(2, plan));
    }

    public final NotificationManagerCompat getNotificationHelper() {
        // Created on first use and reused for every later notify and cancel.
        if (this.widgetUpdater == null) {
            Context context = ((ServiceLocator) this.engineContext).getApplicationContext();
            this.widgetUpdater = NotificationManagerCompat.from(context);
        }
        return this.widgetUpdater;
    }

    // Shows the persistent notification in the foreground, or removes it when disabled.
    public final void updateNotification() {
        Service service = (Service) ((ServiceLocator) this.engineContext).getApplicationContext();
        // Defaults to on; the notification is kept only while this setting is 1 and the detailed
        // whitelist state is not 3.
        boolean isNotifChecked = getBooleanSetting(1, "notif_check_box_state");
        if (isNotifChecked && BatteryOptimizer.getWhitelistStateDetailed(service) != 3) {
            AlertNotificationManager alertNotificationManager = (AlertNotificationManager) this;
            Context context = ((ServiceLocator) alertNotificationManager.engineContext).getApplicationContext();
            // This normal icon and priority are what the notification finally carries, whether or
            // not it alerts; a disabled status icon swaps in ic_notif_none at minimum priority
            // (-2).
            int normalStatusBarIconId = ResourceUtil.getResourceId(context, "ic_notification_statusbar", "drawable");
            int normalStatusBarIconPriority = 2;
            if (!alertNotificationManager.isStatusIconEnabled()) {
                normalStatusBarIconId = ResourceUtil.getResourceId(context, "ic_notif_none", "drawable");
                normalStatusBarIconPriority = -2;
            }
            Context applicationContext = ((ServiceLocator) alertNotificationManager.engineContext).getApplicationContext();
            int persistentStatusBarIconId = ResourceUtil.getResourceId(applicationContext, "ic_notification_statusbar", "drawable");
            createNotificationChannels(applicationContext);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "persistent.notification.channel");
            // This icon, and the one chosen at 247 or 257, are both replaced later by
            // normalStatusBarIconId.
            int statusBarIcon = ResourceUtil.getResourceId(applicationContext, "ic_notification_statusbar", "drawable");
            builder.setSmallIcon(statusBarIcon);
            builder.setTicker(null);
            builder.setContentIntent(createLauncherIntent(0, applicationContext));
            // Visibility -1 is secret, so nothing of the notification appears on a locked screen.
            builder.setVisibility(-1);
            int statusBarIconPriority = 2;
            if (!alertNotificationManager.isStatusIconEnabled()) {
                persistentStatusBarIconId = ResourceUtil.getResourceId(applicationContext, "ic_notif_none", "drawable");
                statusBarIconPriority = -2;
            }


            RemoteViews bigContentView = null;

                // Expanded and collapsed layouts are both filled from the same widget data, and
                // keep their layout defaults when getWidgetData returns null.
                bigContentView = new RemoteViews(((ServiceLocator) alertNotificationManager.engineContext).getApplicationContext().getPackageName(), ResourceUtil.getResourceId(((ServiceLocator) alertNotificationManager.engineContext).getApplicationContext(), "notification_big", "layout"));
            RemoteViews contentView = null;

                contentView = new RemoteViews(((ServiceLocator) alertNotificationManager.engineContext).getApplicationContext().getPackageName(), ResourceUtil.getResourceId(((ServiceLocator) alertNotificationManager.engineContext).getApplicationContext(), "notification", "layout"));
            final WidgetData widgetData2 = alertNotificationManager.getWidgetData();
            if (widgetData2 != null) {
                WidgetViewHelper.updateWidgetViews(((ServiceLocator) alertNotificationManager.engineContext).getApplicationContext(), bigContentView, widgetData2);
                WidgetViewHelper.updateWidgetViews(((ServiceLocator) alertNotificationManager.engineContext).getApplicationContext(), contentView, widgetData2);
            }
            builder.setCustomContentView(contentView);
            builder.setCustomBigContentView(bigContentView);
            builder.setSmallIcon(persistentStatusBarIconId);
            builder.setPriority(statusBarIconPriority);
            builder.setOngoing(true);
            // Updates start silent; only the alert branch below turns sound, lights and vibration
            // back on.
            builder.setDefaults(0);
            builder.setVibrate(null);

            // Alerts with sound and vibration only when overage or unacknowledged alerts are new.
            if (!(alertNotificationManager.getWidgetData().getIsInOverage() && !alertNotificationManager.isStarted) && !(alertNotificationManager.getWidgetData().getHasUnacknowledgedAlerts() && !alertNotificationManager.isRefreshing)) {
                builder.setSmallIcon(normalStatusBarIconId);
                builder.setPriority(normalStatusBarIconPriority);
            } else {
                builder.setSmallIcon(normalStatusBarIconId);
                builder.setPriority(normalStatusBarIconPriority);
                builder.setDefaults(5);
                // The AudioManager is fetched lazily and kept for later calls.
                if (alertNotificationManager.audioManager == null) {
                    alertNotificationManager.audioManager = (AudioManager) ((ServiceLocator) alertNotificationManager.engineContext).getApplicationContext().getSystemService("audio");
                }

                // Vibration is added only in vibrate ringer mode; otherwise the null pattern set
                // above stays, leaving just sound and lights from defaults 5.
                if (alertNotificationManager.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    builder.setVibrate(vibratePattern);
                }
            }
            // Storing the current flags makes the next call alert only on a new change: overage
            // going from false to true alerts once, a further call while it is still true stays
            // silent, and after it drops to false a later true alerts again.
            alertNotificationManager.isStarted = alertNotificationManager.getWidgetData().getIsInOverage();
            alertNotificationManager.isRefreshing = alertNotificationManager.getWidgetData().getHasUnacknowledgedAlerts();
            Notification notification = builder.build();
            // Id 1 is shared by startForeground, notify and cancel, so each update replaces the
            // same notification; only the first one shown promotes the service to the foreground.
            if (this.foregroundStarted) {
                getNotificationHelper().notify(1, notification);
                return;
            }
            this.foregroundStarted = true;
            service.startForeground(1, notification);
            return;
        } else if (this.foregroundStarted) {
            this.foregroundStarted = false;
            // Passing true also removes the notification that was shown while in the foreground.
            service.stopForeground(true);
            return;
        } else {
            // Not in the foreground: cancel any notification with id 1 that may remain.
            getNotificationHelper().cancel(1);
            return;
        }
    }

    public final void setBooleanSetting(String settingName, boolean settingValue) {
        // Stored as "1" or "0", the format getBooleanSetting reads back.
        this.settings.updatePersistentContext(settingName, settingValue ? "1" : "0");
    }

    @Override
    public final void onPersistentStoreMigrationProgress(int progress) {
    }

    @Override
    public final void onAlertRuleChanged(UsageRule usageRule) {
        // Rule changes go out as engine message code 3 through sendEngineMessage, not through the
        // handler used for plan changes.
        this.sendEngineMessage(3, usageRule);
    }

    @Override
    public final void onPersistentStoreReady() {
    }

    @Override
    public final void onTriggeredAlertChanged(Alert result) {
    }
}
