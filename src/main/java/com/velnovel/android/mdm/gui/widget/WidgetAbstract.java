package com.velnovel.android.mdm.gui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.usage.UsageDetails;
import com.velnovel.android.mdm.usage.UsageNotifier;
import com.velnovel.android.mdm.util.NetworkTypes;

/**
 * Base provider for all widget sizes. It keeps one usage item per network type and redraws its
 * widgets whenever a WIDGET_UPDATE broadcast arrives.
 */
public abstract class WidgetAbstract extends AppWidgetProvider {
	/** Used to retrieve data required for widgets. */
	protected UsageNotifier 		dataModel 			= null;
	/** Usage information for all network types. */
	protected UsageNotifier.Item[] 	widgetItems 		= null;
	
	/** Initialize the UsageNotifier and the widget items. */
	private boolean initialize() {
		try {
			// dataModel must exist before the items, because each Item is an inner instance bound
			// to it.
			if (null == dataModel) {
				dataModel = new UsageNotifier();
			}
			
			if (null == widgetItems) {
				// Sized 3 while the loop fills NetworkTypes.COUNT slots, so COUNT must not exceed
				// 3.
				widgetItems = new UsageNotifier.Item[3];
				
				for (int i = 0; i < NetworkTypes.COUNT; i++) {
					widgetItems[i] = dataModel.new Item();
					// Only HOME and ROAMING fill details later, but every slot gets one so no slot
					// holds a null details.
					widgetItems[i].details = new UsageDetails();
				}
				
				return true;
			}
			
			return true;
		}
		catch(final Exception e) {
			Log.e("WidgetAbstract", "Could not alloc memory for widget: " + e.getMessage());
			return false;
		}
		
	}
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
		// Request for update information
		requestUpdate(context);
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
	
	/**
	 * {@inheritDoc}
	 * 
	 * if (null == widgetItems) {
	 * 	- Initialize the widget items and draw the widgets without usage information
	 * 
	 * if received broadcast is CHECK_WIDGET_EXISTS {
	 * 	- Send broadcast to get latest usage information
	 * 
	 * if received broadcast is WIDGET_UPDATE {
	 * 	- Update widgetItems information from received broadcast
	 * 	- Update view to display latest usage information
	 * 
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		// The base class dispatches standard widget broadcasts first, so onUpdate may already have
		// requested data before the items exist.
		super.onReceive(context, intent);
		
		// Initalize data model if not already
		if (null == widgetItems) {			
			if (!initialize()) {
				Log.e("WidgetAbstract", "Initialize failed");
				return;
			}
			
			// On first use the widgets are drawn with only the click target set, because null
			// items skip the usage fill.
			updateWidget(context, null, 0, 0);
		}
		
		if (intent.getAction().equals("com.velnovel.android.mdm.CHECK_WIDGET_EXISTS")) {
			
			requestUpdate(context);
		}
		else if (intent.getAction().equals("com.velnovel.android.mdm.WIDGET_UPDATE")) {
			// Intent carrying all updated information
			final Intent widgetBundle = intent;
			
			//Flags to display wifi, roaming, home
			final int roamingEnabled = widgetBundle.getIntExtra("roaming_enabled", 0);
			// A missing flag reads as 0.
			final int wifiEnabled = widgetBundle.getIntExtra("wifi_enabled", 0);			
			
			for (int i = 0; i < NetworkTypes.COUNT; i++) {
				if (i == NetworkTypes.HOME) {
					widgetItems[i].consumed = widgetBundle.getLongExtra("consumed_home", 0);
					// Missing time fields default to 1, a missing limit to -1 and a missing
					// unlimited flag to false.
					widgetItems[i].details.hoursLeft = widgetBundle.getIntExtra("hours_left_home", 1);
					widgetItems[i].details.daysLeft = widgetBundle.getIntExtra("days_left_home", 1);
					widgetItems[i].details.hoursInHome = widgetBundle.getIntExtra("hours_in_home", 1);
					widgetItems[i].details.hoursInCycle = widgetBundle.getIntExtra("hours_in_cycle_home", 1);
					widgetItems[i].limit = widgetBundle.getLongExtra("limit_home", -1);
					widgetItems[i].unlimited = widgetBundle.getBooleanExtra("is_unlimited_home", false);
				}
				else if (i == NetworkTypes.ROAMING) {
					widgetItems[i].consumed = widgetBundle.getLongExtra("consumed_roam", 0);
					widgetItems[i].details.hoursLeft = widgetBundle.getIntExtra("hours_left_roam", 1);
					widgetItems[i].details.daysLeft = widgetBundle.getIntExtra("days_left_roam", 1);
					// The roaming entry stores "hours_in_roam" in the hoursInHome field.
					widgetItems[i].details.hoursInHome = widgetBundle.getIntExtra("hours_in_roam", 1);
					widgetItems[i].details.hoursInCycle = widgetBundle.getIntExtra("hours_in_cycle_roam", 1);
					widgetItems[i].limit = widgetBundle.getLongExtra("limit_roam", -1);
					widgetItems[i].unlimited = widgetBundle.getBooleanExtra("is_unlimited_roam", false);
				}
				else {
					// Any type other than HOME and ROAMING takes only the wifi consumed value. Its
					// limit and details keep earlier values.
					widgetItems[i].consumed = widgetBundle.getLongExtra("consumed_wifi", 0);
				}
			}

			//Update widget to display information
	    	updateWidget(context, widgetItems, roamingEnabled, wifiEnabled);
		}
	}
	
	/**
	 * Makes every given widget open MainActivity when clicked, fills in the usage
	 * information when {@code items} is not null and pushes the views to the widget manager.
	 * 
	 * @param context
	 * @param items
	 * @param roamingEnabled
	 * @param wifiEnabled
	 * @param appWidgetManager
	 * @param allWidgetIds
	 * @param views
	 */
	protected final void updateAppWidgets(Context context, UsageNotifier.Item[] items, int roamingEnabled, int wifiEnabled, final AppWidgetManager appWidgetManager, 
			final int[] allWidgetIds, final RemoteViews views) {
		int widgetId;
		
		for(int write = 0, size = allWidgetIds.length; write < size; ++write) {
			widgetId = allWidgetIds[write];
			
			//Start MainActivity when clicking anywhere on the widget
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.velnovel.android.mdm", "com.velnovel.android.mdm.gui.activity.MainActivity"));
			// Request code 0 with identical intents gives every widget the same PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(AppResources.ViewIds.widget_root, pendingIntent);
			
    		// With null items only the click intent is applied before the push.
    		if (null != items) {
    			//Update widget views to display latest usage information
    			dataModel.updateWidgets(context, 1, views, items, roamingEnabled, wifiEnabled);
    		}
    		
    		// Tell the widget manager to update the widget
    		appWidgetManager.updateAppWidget(widgetId, views);
    	}
	}
	
	/**
	 * Update widget layout according to the most current data usage information
	 * @param context
	 * @param items
	 * @param roamingEnabled
	 * @param wifiEnabled
	 */
	protected abstract void updateWidget(Context context, UsageNotifier.Item[] items, int roamingEnabled, int wifiEnabled);
	
	/**
	 * Requests for most current usage information
	 * @param context
	 */
	private static void requestUpdate(final Context context) {
		// Carries no extras and only asks for fresh usage figures.
		final Intent intent = new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE");
		context.sendBroadcast(intent);
	}
}
