package com.velnovel.android.mdm.gui.chart;

import android.content.ContentResolver;
import android.database.Cursor;

import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The apps' share of a period's usage, largest first: their bytes (DATA) or the hours in which
 * they used the network (TIME).
 */
public class PieChartData extends DataModel
{
    public enum Mode
    {
        TIME, DATA
    }

    public static final class PieSlice
    {
        /** The app's name (its uid when the app list does not know it). */
        public String key;
        public long value;
        /** Share of the total in percent, 0-100. */
        public float percent;
        public float percentage;
    }

    private Mode mode = Mode.DATA;
    public List<PieSlice> slices = new ArrayList<PieSlice>();

    public void setMode(Mode mode)
    {
        this.mode = mode;
    }

    public boolean isEmpty()
    {
        return slices.isEmpty();
    }

    @Override
    public DataModel query(ContentResolver resolver, BillingPeriod time, Granularity granularity, Plan plan,
            NetworkType area)
    {
        PieChartData data = new PieChartData();
        data.mode = mode;
        data.selectPeriod(time, granularity, plan);
        Map<Integer, Long> values = new LinkedHashMap<Integer, Long>();
        Set<String> seen = new HashSet<String>();
        long total = 0;
        Cursor c = data.queryUsage(resolver, true);
        if (c != null)
        {
            try
            {
                while (c.moveToNext())
                {
                    long bytes = c.getLong(3);
                    if ((area != null && c.getInt(0) != area.ordinal()) || bytes <= 0)
                    {
                        continue;
                    }
                    if (mode == Mode.TIME && !seen.add(c.getInt(2) + ":" + c.getLong(1)))
                    {
                        continue;
                    }
                    long value = mode == Mode.DATA ? bytes : 1;
                    Long old = values.get(c.getInt(2));
                    values.put(c.getInt(2), old == null ? value : old + value);
                    total += value;
                }
            }
            finally
            {
                c.close();
            }
        }
        Map<String, String> names = appNames(resolver);
        for (Map.Entry<Integer, Long> e : values.entrySet())
        {
            PieSlice slice = new PieSlice();
            String name = names.get(String.valueOf(e.getKey()));
            slice.key = name != null ? name : String.valueOf(e.getKey());
            slice.value = e.getValue();
            slice.percent = slice.percentage = 100f * slice.value / total;
            data.slices.add(slice);
        }
        Collections.sort(data.slices, new Comparator<PieSlice>() {
            @Override
            public int compare(PieSlice a, PieSlice b)
            {
                return a.value == b.value ? 0 : a.value > b.value ? -1 : 1;
            }
        });
        return data;
    }

    /** uid -> app name from the provider's app list. */
    private static Map<String, String> appNames(ContentResolver resolver)
    {
        Map<String, String> names = new HashMap<String, String>();
        Cursor c = resolver.query(APP_LIST_URI, new String[] { "uid", "app_name" }, null, null, null);
        if (c != null)
        {
            try
            {
                while (c.moveToNext())
                {
                    names.put(c.getString(0), c.getString(1));
                }
            }
            finally
            {
                c.close();
            }
        }
        return names;
    }
}
