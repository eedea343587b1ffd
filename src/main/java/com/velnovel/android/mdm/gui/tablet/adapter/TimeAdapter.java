package com.velnovel.android.mdm.gui.tablet.adapter;

import android.app.Activity;

import com.velnovel.android.mdm.gui.chart.PieChartData;
import com.velnovel.android.mdm.util.DataFormatter;

/**
 * App list rows with the hours each app used the network.
 */
public class TimeAdapter extends AppListAdapter
{
    public TimeAdapter(Activity activity)
    {
        super(activity);
    }

    @Override
    protected String formatValue(PieChartData.PieSlice slice)
    {
        return DataFormatter.formatData(slice.value);
    }
}
