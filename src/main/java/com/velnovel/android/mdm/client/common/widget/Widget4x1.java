/*
 * Refreshes each instance of this 4x1 widget provider with the given data, building a new
 * RemoteViews from the 4x1 layout and passing it with the widget IDs to the inherited
 * updateAppWidgets.
 */
package com.velnovel.android.mdm.client.common.widget;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.WidgetData;

import app.hibernation.Logger;

/**
 * Widget4x1
 *
 *         Widget (4 x 1) implementation
 */
public class Widget4x1 extends WidgetAbstract
{

    @Override
    protected final void updateWidget(Context pContext, WidgetData pWidgetData)
    {

        int[] appWidgetIds = getAppWidgetManager(pContext).getAppWidgetIds(new ComponentName(pContext, Widget4x1.class));
        // A null or empty ID array skips the update entirely, so no RemoteViews is built when no
        // 4x1 widget is placed.
        if (appWidgetIds != null && appWidgetIds.length > 0)
        {
            Logger.debug("Widget4x1", Logger.format("<--> update(Widgets [%d]", appWidgetIds.length));
            updateAppWidgets(pContext, pWidgetData, appWidgetIds, new RemoteViews(pContext.getPackageName(), R.layout.widget_4x1));
        }
    }

}
