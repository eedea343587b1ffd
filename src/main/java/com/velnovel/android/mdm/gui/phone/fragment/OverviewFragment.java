package com.velnovel.android.mdm.gui.phone.fragment;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.gui.chart.SummaryData;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * Carousel page 0: this month's usage of each network type.
 */
public class OverviewFragment extends UsageState
{
    private TextView[] usedTexts;
    private SummaryData data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(AppResources.LayoutIds.pageOverview, container, false);
        usedTexts = new TextView[] { (TextView) view.findViewById(AppResources.ViewIds.overviewHomeText),
                (TextView) view.findViewById(AppResources.ViewIds.overviewRoamingText),
                (TextView) view.findViewById(AppResources.ViewIds.overviewWifiText) };
        DataFormatter.format(view);
        data = null;
        return view;
    }

    @Override
    public void refresh(NetworkType mode, boolean force)
    {
        if (getActivity() == null || (data != null && !force))
        {
            return;
        }
        ContentResolver resolver = getActivity().getContentResolver();
        final SummaryData queried = (SummaryData) new SummaryData().query(resolver, new BillingPeriod(), Granularity.MONTH, null, null);
        data = queried;
        showOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (usedTexts == null)
                {
                    return;
                }
                for (NetworkType type : NetworkType.values())
                {
                    usedTexts[type.ordinal()].setText(getString(AppResources.StringIds.pageUsedFormat,
                            DataFormatter.format(getActivity(), queried.getUsed(type))));
                }
            }
        });
    }

    @Override
    public void refreshAll()
    {
        data = null;
    }
}
