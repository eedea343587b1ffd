package com.velnovel.android.mdm.gui.phone.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.gui.chart.ChartData;
import com.velnovel.android.mdm.gui.worker.BarChartWorker;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * Carousel page 1: this month's usage per day as a bar chart (BarChartWorker).
 */
public class DataFragment extends UsageState
{
    private BarChartWorker worker;
    private ChartData data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SharedPreferences prefs = getActivity().getSharedPreferences(NotificationAlerts.PREFS_NAME, Context.MODE_PRIVATE);
        worker = BarChartWorker.createWorker();
        return worker.createView(getActivity(), inflater, container, prefs, prefs.edit());
    }

    @Override
    public void refresh(NetworkType mode, boolean force)
    {
        if (getActivity() == null || worker == null || (data != null && !force))
        {
            return;
        }
        final ChartData queried = (ChartData) new ChartData().query(getActivity().getContentResolver(), new BillingPeriod(),
                Granularity.MONTH, null, null);
        data = queried;
        if (queried.getMaxBytes() > 0)
        {
            worker.update(queried);
        }
        else
        {
            showOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    worker.showEmpty();
                }
            });
        }
    }

    @Override
    public void refreshAll()
    {
        data = null;
    }
}
