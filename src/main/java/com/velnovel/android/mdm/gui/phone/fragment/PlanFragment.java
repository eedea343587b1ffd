package com.velnovel.android.mdm.gui.phone.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.gui.chart.SummaryData;
import com.velnovel.android.mdm.gui.chart.UsageSnapshot;
import com.velnovel.android.mdm.gui.phone.view.InterfaceViewManager;
import com.velnovel.android.mdm.gui.phone.worker.ProgressWorkerHelper;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * Carousel page 2: the plan of the selected network type and how much of it its current period
 * used, with the used-of-bucket rows of its current period
 * (ProgressWorkerHelper) under the network type tabs (InterfaceViewManager).
 */
public class PlanFragment extends UsageState
{
    private TextView titleText;
    private TextView statusText;
    private NetworkType shown;
    private View root;
    private InterfaceViewManager tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(AppResources.LayoutIds.pagePlan, container, false);
        titleText = (TextView) view.findViewById(AppResources.ViewIds.planPageTitle);
        statusText = (TextView) view.findViewById(AppResources.ViewIds.planPageStatus);
        SharedPreferences prefs = getActivity().getSharedPreferences(NotificationAlerts.PREFS_NAME, Context.MODE_PRIVATE);
        tabs = InterfaceViewManager.create(getActivity(), (ViewGroup) view, getResources(), prefs, prefs.edit());
        root = view;
        DataFormatter.format(view);
        shown = null;
        return view;
    }

    @Override
    public void refresh(NetworkType mode, boolean force)
    {
        final NetworkType type = mode == null ? NetworkType.HOME : mode;
        if (getActivity() == null || (type == shown && !force))
        {
            return;
        }
        shown = type;
        SummaryData data = (SummaryData) new SummaryData().query(getActivity().getContentResolver(), new BillingPeriod(),
                type == NetworkType.ROAMING ? Granularity.ROAMING : Granularity.MOBILE,
                PlanController.getPlan(getActivity().getContentResolver(), type, false), null);
        final SummaryData.AreaData area = data.getAreaData(type);
        final UsageSnapshot snapshot = UsageSnapshot.query(getActivity().getContentResolver(), type, data);
        tabs.selectType(mode);
        showOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (titleText == null)
                {
                    return;
                }
                titleText.setText(type == NetworkType.ROAMING ? AppResources.StringIds.roamingPlanLabel
                        : type == NetworkType.WIFI ? AppResources.StringIds.wifiLabel : AppResources.StringIds.mobilePlanLabel);
                ProgressWorkerHelper progress = ProgressWorkerHelper.create(getActivity(), snapshot);
                progress.bindViews(root);
                if (snapshot.unlimited)
                {
                    progress.showUsedBytes(snapshot.used);
                }
                else
                {
                    progress.showUsage(snapshot.total, snapshot.used);
                }
                progress.showConnection(type);
                String used = DataFormatter.format(getActivity(), area.plan == null ? area.used : area.plan.getDataUsed());
                if (area.plan == null)
                {
                    statusText.setText(AppResources.StringIds.pageNoPlan);
                }
                else if (area.limit < 0)
                {
                    statusText.setText(getString(AppResources.StringIds.pageUnlimitedFormat, used));
                }
                else
                {
                    statusText.setText(getString(AppResources.StringIds.pagePlanFormat, used,
                            DataFormatter.format(getActivity(), area.limit)));
                }
            }
        });
    }

    @Override
    public void refreshAll()
    {
        shown = null;
    }
}
