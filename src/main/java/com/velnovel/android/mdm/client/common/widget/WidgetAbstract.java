/*
 * Base home-screen widget provider that draws widgets from engine data and reports widget
 * lifecycle changes back to the engine. onUpdate redraws through the overridable updateWidget, but
 * only when the shared ServiceLocator reports its components started and holds a notification
 * manager. Subclasses call updateAppWidgets to bind the launch tap, fill the views and push them.
 * Resizes become WIDGET_CONFIG_CHANGED broadcasts and deletions become WIDGET_REMOVED broadcasts,
 * each sent explicitly to MdmBroadcastReceiver. The AppWidgetManager is cached in a public field:
 * onUpdate overwrites it, and getAppWidgetManager fills it lazily.
 */
package com.velnovel.android.mdm.client.common.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.context2.ServiceLocator;
import app.notification.AlertNotificationManager;
import app.status.PendingIntentFlags;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.engine.MdmBroadcastReceiver;
import com.velnovel.android.mdm.service.entities.WidgetConfig;
import com.velnovel.android.mdm.service.entities.WidgetData;
import com.velnovel.android.mdm.service.utils.WidgetViewHelper;

public abstract class WidgetAbstract extends AppWidgetProvider
{
    /**
     * Cached manager shared with subclasses; it stays null until onUpdate runs or
     * getAppWidgetManager is first called.
     */
    public AppWidgetManager mAppWidgetManager;

    /**
     * Fetches the manager lazily, so callers outside onUpdate, such as updateAppWidgets, can still
     * use it.
     */
    public final AppWidgetManager getAppWidgetManager(Context context)
    {
        if (mAppWidgetManager == null)
        {
            mAppWidgetManager = AppWidgetManager.getInstance(context);
        }
        return mAppWidgetManager;
    }

    /**
     * Draws this provider's widgets from the engine's widget data, when the engine runs.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Keeps the system-supplied manager so later calls skip getInstance.
        mAppWidgetManager = appWidgetManager;

        ServiceLocator engine = ServiceLocator.getInstance();
        AlertNotificationManager widgetManager = engine.notificationManager;
        // Before the engine has started there is no widget data to draw, so the widgets keep
        // whatever views they already show.
        if (engine.componentsStarted && widgetManager != null)
        {
            updateWidget(context, widgetManager.getWidgetData());
        }
    }

    /**
     * Redraws the widgets of one provider class; the plans widgets draw per config on WIDGET_UPDATE.
     */
    protected void updateWidget(Context context, WidgetData widgetData)
    {
    }

    /**
     * Fills the views with the usage of each plan, makes a tap open the app and pushes them to
     * each of the given widgets.
     */
    protected final void updateAppWidgets(Context context, WidgetData widgetData, int[] appWidgetIds, RemoteViews views)
    {
        // The click intent names the launcher activity by class name inside this app's package, so
        // a tap on the widget root opens the app.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setComponent(
                new ComponentName(context.getApplicationContext().getPackageName(), "com.velnovel.android.mdm.client.common.activity.LauncherActivity"));
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, launchIntent, PendingIntentFlags.pendingIntentFlags));

        WidgetViewHelper.updateWidgetViews(context, views, widgetData);

        // The same RemoteViews object is pushed to every id; an empty array pushes nothing.
        for (int appWidgetId : appWidgetIds)
        {
            getAppWidgetManager(context).updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // -1 is returned when an option is missing, so together with the check below, a missing,
        // zero or negative size sends no broadcast.
        int newWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, -1);
        int newHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, -1);

        if (newWidth <= 0 || newHeight <= 0)
        {
            return;
        }

        // The config carries only the id, type and new size; its page is whatever the WidgetConfig
        // constructor leaves.
        WidgetConfig config = new WidgetConfig();
        config.setId(appWidgetId);
        // Only the plans widgets resize, and the engine stores this config in place of theirs.
        config.setType(WidgetConfig.TYPE_PLAN);
        config.setWidth(newWidth);
        config.setHeight(newHeight);

        Intent intent = new Intent("com.velnovel.android.mdm.WIDGET_CONFIG_CHANGED");
        intent.setClass(context, MdmBroadcastReceiver.class);
        intent.putExtra("widget_config", config);
        context.sendBroadcast(intent);
    }

    @Override
    public final void onDeleted(Context context,
            int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);

        Intent intent = new Intent("com.velnovel.android.mdm.WIDGET_REMOVED");
        intent.setClass(context, MdmBroadcastReceiver.class);
        // All deleted ids travel in one broadcast as an int array, so the receiver gets the whole
        // batch at once.
        intent.putExtra("widget_config_ids", appWidgetIds);

        context.sendBroadcast(intent);
    }
}
