/*
 * Redraws every placed 3x1 widget with the widget_3x1 layout whenever WidgetAbstract.onReceive
 * calls updateWidget, first with null items and later with the usage values from each update
 * broadcast.
 */
package com.velnovel.android.mdm.gui.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.usage.UsageNotifier;

public class Widget3x1 extends WidgetAbstract {

	@Override
	protected final void updateWidget(Context context, UsageNotifier.Item[] items, int roamingEnabled, int wifiEnabled) {
		// Get the list of widget IDs for this widget provider
    	final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	// Querying by Widget3x1 limits the update to widgets placed from this provider.
    	final int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget3x1.class));
		
		// Build the widget update for x1
		final RemoteViews views = new RemoteViews(context.getPackageName(), AppResources.LayoutIds.widget_3x1);
		
		// updateAppWidgets sets the click action, fills usage only when items is non-null, and
		// pushes to each ID.
		updateAppWidgets(context, items, roamingEnabled, wifiEnabled, appWidgetManager, allWidgetIds, views);
	}
}
