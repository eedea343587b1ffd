package com.velnovel.android.mdm.gui.tablet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnovel.android.mdm.gui.chart.PieChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet app list: one row per app of the queried PieChartData, its name and its amount.
 */
public abstract class AppListAdapter extends BaseAdapter
{
    protected final Activity activity;
    private List<PieChartData.PieSlice> slices = new ArrayList<PieChartData.PieSlice>();

    protected AppListAdapter(Activity activity)
    {
        this.activity = activity;
    }

    public void setData(PieChartData data)
    {
        slices = new ArrayList<PieChartData.PieSlice>(data.slices);
        notifyDataSetChanged();
    }

    /** The row's amount as text. */
    protected abstract String formatValue(PieChartData.PieSlice slice);

    @Override
    public int getCount()
    {
        return slices.size();
    }

    @Override
    public PieChartData.PieSlice getItem(int position)
    {
        return slices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        PieChartData.PieSlice slice = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(slice.key);
        ((TextView) row.findViewById(android.R.id.text2)).setText(formatValue(slice));
        return row;
    }
}
