/*
 * Plans widget provider that draws each plans widget from the configs and data the engine
 * broadcasts, and lets the user step through three pages. A WIDGET_UPDATE broadcast carries the
 * widget data and a list of configs. Each config of type 1 whose id still belongs to this provider
 * class gets views sized by buildViews, a page-dependent series and three tap areas. The left and
 * right tap areas send WIDGET_PREV_PAGE and WIDGET_NEXT_PAGE back to this class. Those handlers
 * work out the new page and send it on in a WIDGET_CONFIG_CHANGED broadcast; nothing is redrawn
 * until a later WIDGET_UPDATE arrives.
 */
package com.velnovel.android.mdm.client.common.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import app.hibernation.Logger;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.engine.MdmBroadcastReceiver;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.WidgetConfig;
import com.velnovel.android.mdm.service.entities.WidgetData;
import com.velnovel.android.mdm.service.utils.WidgetViewHelper;

import java.security.InvalidParameterException;
import java.util.List;

import app.status.PendingIntentFlags;

public class WidgetPlans extends WidgetAbstract
{
    private static final String TAG = "WidgetPlans";

    /**
     * Page that next-page wraps around to after page 2; page 0 draws the mobile plan mode.
     */
    public static final int DEFAULT_PAGE = 0;

    /**
     * Picks the compact layout for widths from 1 to 179 and the full layout otherwise, so a width
     * of 0 or of 180 both get widget_plans. Subclasses override this to restyle the views.
     */
    public RemoteViews buildViews(Context context, WidgetConfig widgetConfig)
    {
        return new RemoteViews(
                context.getPackageName(),
                widgetConfig.getWidth() > 0 && widgetConfig.getWidth() < 180 ? R.layout.widget_plans_small : R.layout.widget_plans);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Logger.debug(TAG, Logger.format("<-> onReceive(%s)", intent.getAction()));

        // The base class first dispatches the standard widget actions, such as updates, deletions
        // and option changes, before the custom actions below are checked.
        super.onReceive(context, intent);

        if ("com.velnovel.android.mdm.WIDGET_UPDATE".equals(intent.getAction()) && intent.hasExtra("widget_data") &&
            intent.hasExtra("widget_configs"))
        {
            WidgetData widgetData = intent.getParcelableExtra("widget_data");
            List<WidgetConfig> widgetConfigs = intent.getParcelableArrayListExtra("widget_configs");

            // No data -> return
            if (widgetData == null || widgetConfigs == null || widgetConfigs.size() <= 0)
            {
                return;
            }

            // Get manager if necessary
            if (mAppWidgetManager == null)
            {
                mAppWidgetManager = AppWidgetManager.getInstance(context);
            }

            if (mAppWidgetManager == null)
            {
                mAppWidgetManager = AppWidgetManager.getInstance(context);
            }

            // Ids are looked up for the runtime class, so a WidgetPlansDark instance sees only its
            // own widgets and skips configs whose ids belong to the light class.
            int mWidgetIds[] = mAppWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));

            if (mWidgetIds == null || mWidgetIds.length <= 0)
            {
                return;
            }

            Logger.debug(TAG, Logger.format("<--> update(Widgets [%d]", mWidgetIds.length));

            // Update each plans widget that still exists
            for (WidgetConfig widgetConfig : widgetConfigs)
            {
                // Only configs of type 1 are drawn here; configs of any other type in the list are
                // passed over.
                if (widgetConfig.getType() == 1)
                {
                    boolean exists = false;

                    // Linear search that stops at the first match; a config whose widget is gone
                    // is logged and skipped rather than pushing views to a dead id.
                    for (int i = 0; i < mWidgetIds.length && !exists; i++)
                    {
                        exists = mWidgetIds[i] == widgetConfig.getId();
                    }

                    if (!exists)
                    {
                        Logger.warning(TAG, Logger.format("Widget no longer exists (%s)", widgetConfig.toString()));
                        continue;
                    }

                    RemoteViews views = buildViews(context, widgetConfig);

                    final PlanModeTypeEnum planMode;

                    // Page 1 shows Wi-Fi, page 2 shows roaming, and page 0 or any other value
                    // falls back to mobile, so an out-of-range page still draws.
                    switch (widgetConfig.getPage())
                    {
                        case 1:
                            planMode = PlanModeTypeEnum.Wifi;
                            break;

                        case 2:
                            planMode = PlanModeTypeEnum.Roaming;
                            break;

                        case 0:
                        default:
                            planMode = PlanModeTypeEnum.Mobile;
                            break;
                    }

                    try
                    {
                        // A bad parameter for the series only logs a warning; the tap areas are
                        // still bound and the views still pushed.
                        WidgetViewHelper.updateWidgetSeries(context, views, widgetData, planMode);
                    }
                    catch (InvalidParameterException ipe)
                    {
                        Logger.warning(TAG, Logger.format("Error [%s]", ipe.getMessage()));
                    }

                    // Pass widget configuration
                    Intent widgetIntentRight = new Intent(context, WidgetPlans.class);
                    widgetIntentRight.setAction("com.velnovel.android.mdm.WIDGET_NEXT_PAGE");
                    // The widget id as data makes each widget's intent distinct for PendingIntent
                    // matching, because request code 0 is shared by all widgets. Without it, every
                    // widget's right tap would resolve to one PendingIntent carrying a single
                    // widget's config.
                    widgetIntentRight.setData(Uri.parse(String.valueOf(widgetConfig.getId())));
                    // The whole config travels with the tap, so the page handler below starts from
                    // the page that was shown when these views were built.
                    widgetIntentRight.putExtra("widget_config", widgetConfig);

                    // Tapping the right area shows the next page
                    views.setOnClickPendingIntent(
                            R.id.tap_area_right,
                            PendingIntent.getBroadcast(
                                    context,
                                    0,
                                    widgetIntentRight,
                                    PendingIntentFlags.pendingIntentFlags));

                    // Pass widget configuration
                    Intent widgetIntentLeft = new Intent(context, WidgetPlans.class);
                    // Mirrors the right-hand intent but uses the previous-page action and request
                    // code 1; request codes 0, 1 and 2 keep the three tap areas' PendingIntents
                    // apart.
                    widgetIntentLeft.setAction("com.velnovel.android.mdm.WIDGET_PREV_PAGE");
                    widgetIntentLeft.setData(Uri.parse(String.valueOf(widgetConfig.getId())));
                    widgetIntentLeft.putExtra("widget_config", widgetConfig);

                    // Tapping the left area shows the previous page
                    views.setOnClickPendingIntent(
                            R.id.tap_area_left,
                            PendingIntent.getBroadcast(
                                    context,
                                    1,
                                    widgetIntentLeft,
                                    PendingIntentFlags.pendingIntentFlags));

                    // The middle tap area opens the launcher activity, the same target
                    // updateAppWidgets binds to the widget root.
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.setComponent(
                            new ComponentName(context.getApplicationContext().getPackageName(), "com.velnovel.android.mdm.client.common.activity.LauncherActivity"));

                    // assign the onclick to the launch Intent
                    views.setOnClickPendingIntent(
                            R.id.tap_area_middle,
                            PendingIntent.getActivity(
                                    context,
                                    2,
                                    launchIntent,
                                    PendingIntentFlags.pendingIntentFlags));

                    // Update widget
                    mAppWidgetManager.updateAppWidget(widgetConfig.getId(), views);
                }
            }
        }

        // Loop through the pages
        if ("com.velnovel.android.mdm.WIDGET_NEXT_PAGE".equals(intent.getAction()) && intent.hasExtra("widget_config"))
        {
            WidgetConfig config = intent.getParcelableExtra("widget_config");

            // Next page wraps past 2 to DEFAULT_PAGE: page 0 goes to 1, 1 goes to 2, and 2 goes
            // back to 0.
            int nextPage = config.getPage() + 1;
            if (nextPage > 2)
            {
                nextPage = DEFAULT_PAGE;
            }

            // Only the copy carried by the tap intent changes here; the new page reaches the
            // widget solely through the broadcast below.
            config.setPage(nextPage);

            // Save config
            Intent configChanged = new Intent("com.velnovel.android.mdm.WIDGET_CONFIG_CHANGED");
            configChanged.setClass(context, MdmBroadcastReceiver.class);
            configChanged.putExtra("widget_config", config);
            context.sendBroadcast(configChanged);
        }
        else if ("com.velnovel.android.mdm.WIDGET_PREV_PAGE".equals(intent.getAction()) && intent.hasExtra("widget_config"))
        {
            WidgetConfig config = intent.getParcelableExtra("widget_config");

            // Previous page wraps below 0 to 2: page 2 goes to 1, 1 goes to 0, and 0 goes back to
            // 2.
            int nextPage = config.getPage() - 1;
            if (nextPage < 0)
            {
                nextPage = 2;
            }

            config.setPage(nextPage);

            // Save config
            Intent configChanged = new Intent("com.velnovel.android.mdm.WIDGET_CONFIG_CHANGED");
            configChanged.setClass(context, MdmBroadcastReceiver.class);
            configChanged.putExtra("widget_config", config);
            context.sendBroadcast(configChanged);
        }
    }
}
