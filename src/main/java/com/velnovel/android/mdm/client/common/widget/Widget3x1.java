package com.velnovel.android.mdm.client.common.widget;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.common.b.o;
import com.velnovel.android.mdm.common.sdk.entities.WidgetData;

/**
 * Widget3x1
 *
 *         Widget (3 x 1) implementation
 */
public class Widget3x1 extends WidgetAbstract
{

    @Override
    protected final void a(Context pContext, WidgetData pWidgetData)
    {

        // Only widgets placed from this provider class are updated with the 3x1 layout. When there
        // are none (null or empty), nothing is built or logged.
        int[] appWidgetIds = a(pContext).getAppWidgetIds(new ComponentName(pContext, Widget3x1.class));
        if (appWidgetIds != null && appWidgetIds.length > 0)
        {
            o.a("<--> update(Widgets [%d]", appWidgetIds.length);
            a(pContext, pWidgetData, appWidgetIds, new RemoteViews(pContext.getPackageName(), R.layout.widget_3x1));
        }
    }

}
