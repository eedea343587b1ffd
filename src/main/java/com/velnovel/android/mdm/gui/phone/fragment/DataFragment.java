package com.velnovel.android.mdm.gui.phone.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Observable;
import java.util.Observer;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.gui.chart.ChartData;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.phone.period.PeriodHost;
import com.velnovel.android.mdm.gui.phone.view.TimeViewManager;
import com.velnovel.android.mdm.gui.worker.BarChartWorker;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * Carousel page 1: the usage of the period the time bar (TimeViewManager) selects as a bar chart
 * (BarChartWorker); each step of the bar charts the new period.
 */
public class DataFragment extends UsageState
{
    private BarChartWorker worker;
    private ChartData data;
    private TimeViewManager timeBar;
    private final PeriodHost host = new PeriodHost() {
        @Override
        public void setRange(Granularity granularity, BillingPeriod maxRange, BillingPeriod minRange)
        {
        }

        @Override
        public void onStepBack()
        {
            // The bar steps months and plan periods itself; a day view steps by a day.
            if (granularity == Granularity.DAY)
            {
                currentPeriod.addDays(-1);
            }
        }

        @Override
        public void onStepForward()
        {
            if (granularity == Granularity.DAY)
            {
                currentPeriod.addDays(1);
            }
        }
    };
    /** The bar posts each change of its period (Analytics.logPeriod): the chart is queried anew. */
    private final Observer periodObserver = new Observer() {
        @Override
        public void update(Observable observable, Object changed)
        {
            if (changed == host)
            {
                refresh(null, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SharedPreferences prefs = getActivity().getSharedPreferences(NotificationAlerts.PREFS_NAME, Context.MODE_PRIVATE);
        worker = BarChartWorker.createWorker();
        ViewGroup view = (ViewGroup) worker.createView(getActivity(), inflater, container, prefs, prefs.edit());
        view.addView(inflater.inflate(AppResources.LayoutIds.timeBar, view, false), 0);
        host.granularityPrefKey = NotificationAlerts.PREFS_NAME + ".data_granularity";
        host.granularity = Granularity.values()[prefs.getInt(host.granularityPrefKey, Granularity.MONTH.ordinal())];
        timeBar = TimeViewManager.create(getActivity(), host, view, getResources(), prefs, prefs.edit());
        timeBar.hideHour();
        timeBar.refresh();
        timeBar.reset();
        Analytics.logPeriod.addObserver(periodObserver);
        data = null;
        return view;
    }

    @Override
    public void onDestroyView()
    {
        Analytics.logPeriod.deleteObserver(periodObserver);
        super.onDestroyView();
    }

    @Override
    public void refresh(NetworkType mode, boolean force)
    {
        if (getActivity() == null || worker == null || (data != null && !force))
        {
            return;
        }
        final ChartData queried = (ChartData) new ChartData().query(getActivity().getContentResolver(), host.currentPeriod,
                host.granularity, host.activePlan, null);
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
