package com.velnovel.android.mdm.client.common.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnovel.android.mdm.service.engine.MdmBroadcastReceiver;
import com.velnovel.android.mdm.service.entities.WidgetConfig;

/**
 * Base for the app widget providers. Size changes and removals are not handled here; both are
 * forwarded to MdmBroadcastReceiver.
 */
public abstract class WidgetAbstract extends AppWidgetProvider
{
    public AppWidgetManager mAppWidgetManager;

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // A default of -1 marks a missing option, so updates without a usable size are dropped
        // below.
        int newWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, -1);
        int newHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, -1);

        if (newWidth <= 0 || newHeight <= 0)
        {
            return;
        }

        WidgetConfig config = new WidgetConfig();
        config.setId(appWidgetId);
        config.setWidth(newWidth);
        config.setHeight(newHeight);

        Intent intent = new Intent("com.velnovel.android.mdm.WIDGET_CONFIG_CHANGED");
        // setClass makes the broadcast explicit, so only MdmBroadcastReceiver receives it.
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
        // All removed ids go out together in one broadcast as an int array.
        intent.putExtra("widget_config_ids", appWidgetIds);

        context.sendBroadcast(intent);
    }
}
