package com.velnovel.android.mdm.gui.chart;

import com.velnovel.android.mdm.gui.view.BarChartView;

/**
 * The tablet bar chart's data, with the chart configuration it is drawn with.
 */
public class BarChartData extends ChartData
{
    public final BarChartView.ChartConfig config;

    public BarChartData(BarChartView.ChartConfig config)
    {
        this.config = config;
    }

    @Override
    protected ChartData newInstance()
    {
        return new BarChartData(config);
    }
}
