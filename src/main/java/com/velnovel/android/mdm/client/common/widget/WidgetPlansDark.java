/*
 * Dark variant of the plans widget: it builds the same layout as WidgetPlans, then colours the
 * usage text and both arrow tap areas white and the root background with black_dark_mode. All
 * update and paging logic is left to the parent.
 */
package com.velnovel.android.mdm.client.common.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.WidgetConfig;
import com.velnovel.android.mdm.service.utils.ResourceUtil;

public class WidgetPlansDark extends WidgetPlans
{
    public static final int DEFAULT_THEME = 0;

    @Override
    public final RemoteViews buildViews(Context context, WidgetConfig widgetConfig)
    {
        RemoteViews views = super.buildViews(context, widgetConfig);

        int whiteColor = ResourceUtil.getColorByName(context, "white");

        views.setTextColor(R.id.text_usage, whiteColor);
        views.setInt(R.id.root, "setBackgroundColor", ResourceUtil.getColorByName(context, "black_dark_mode"));

        views.setInt(R.id.tap_area_left, "setColorFilter", whiteColor);
        views.setInt(R.id.tap_area_right, "setColorFilter", whiteColor);

        return views;
    }
}
