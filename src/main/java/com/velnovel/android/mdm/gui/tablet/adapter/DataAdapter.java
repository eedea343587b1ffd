package com.velnovel.android.mdm.gui.tablet.adapter;

import android.app.Activity;

import com.velnovel.android.mdm.gui.chart.PieChartData;
import com.velnovel.android.mdm.util.DataFormatter;

/**
 * App list rows with the bytes each app used.
 */
public class DataAdapter extends AppListAdapter
{
    public DataAdapter(Activity activity)
    {
        super(activity);
    }

    @Override
    protected String formatValue(PieChartData.PieSlice slice)
    {
        return DataFormatter.format(activity, slice.value);
    }
}
