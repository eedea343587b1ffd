/*
 * Shows plan usage as a bar chart inside a navigation-drawer screen, building on the time menu and
 * usage loading of its parent activity. onCreate turns on the parent's timeline, usage, time menu,
 * chart and per-app flags and puts a GraphFragment into the content frame. Each refreshUsageSeries
 * call loads the series through the parent, then fills that fragment's BarChartDrawable with
 * range, bar width, tick spacing and series, and redraws it. getDefaultIntervalType picks the bar
 * width and tick count, and createUsageSeries makes sure every series is a BarGraphSeries.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.chart.BarChartDrawable;
import app.dataplan.ui.GraphFragment;
import app.phoenix.NavigationDrawer;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.BarGraphSeries;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import plans.Plan;

public class GraphActivity extends MenuUsageActivity
{
	/**
	 * Created in onCreate; refreshUsageSeries writes all chart state into its graphController, so
	 * that method must not run before onCreate.
	 */
	public GraphFragment graphFragment;
	public NavigationDrawer drawerToggle;

	/**
	 * Calculates the default interval type, given the plan type and size of the interval count for calendar
	 * plans (i.e. Monthly, Weekly, Daily).
	 * 
	 * @return interval type
	 */
	@Override
	public final IntervalTypeEnum getDefaultIntervalType()
	{
		// With a plan, a one-day Daily plan or any Hourly plan gives Hourly bars; any other plan
		// gives Daily. Without a plan, a Daily time scale gives Hourly and any other scale gives
		// Daily.
		if (selectedPlan != null)
		{
			switch (selectedPlan.getIntervalType())
			{
				case Daily:
					if (selectedPlan.getIntervalCount() == 1)
					{
						return IntervalTypeEnum.Hourly;
					}
					break;
				case Hourly:
					return IntervalTypeEnum.Hourly;
				default:
					break;
			}
		}
		else if (timeScale == IntervalTypeEnum.Daily)
		{
			return IntervalTypeEnum.Hourly;
		}

		return IntervalTypeEnum.Daily;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.drawer);

		// inflate the list view container
        final View listView = getLayoutInflater().inflate(R.layout.phone_layout_list_view, null);

		// add this View to the ViewGroup
        ViewGroup toAddTo = (ViewGroup)findViewById(R.id.content_container);
        toAddTo.addView(listView, 0);
		
		drawerToggle = new NavigationDrawer(this, R.string.Title_History);
		drawerToggle.setDrawerEnabled(true);
		timelineEnabled = true;
		usageFragmentEnabled = true;
		showUsageEnabled = true;
		timeMenuAvailable = true;
		chartEnabled = true;
		progressBarEnabled = true;
		showPerAppUsage = true;
		
		// Create a new GraphFragment
		graphFragment = new GraphFragment();

		// Add it to the layout and commit the changes
		FragmentManager sfm = getSupportFragmentManager();
		FragmentTransaction ft = sfm.beginTransaction();
		ft.replace(R.id.content_frame, graphFragment);
		ft.commit();
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		
		// Only when the activity is being rebuilt rather than closed, so the stored date can be
		// reused after the rebuild.
		if (!isFinishing())
		{
			storeOrientationStartDate();	
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		drawerToggle.refreshMenu();
	}
	
	@Override
	public final void refreshUsageSeries()
	{
		// The chart is left unchanged if the database check fails, but the loading state is still
		// cleared at the end.
		if (controller.syncCheckDatabaseConnection())
		{
			// Compute the usage data for the current date range
			super.refreshUsageSeries();
			showLegendFragment();
			legendFragment.updateLegend();
			
			// Set the range of the graph
			Date periodStart = getPeriodStartDate();
			Date periodEnd = getPeriodEndDate();
			IntervalTypeEnum intervalType = getDefaultIntervalType();
			Date planStart = getPlanStartDate();
			BarChartDrawable chart = graphFragment.graphController;
			long rangeMillis = periodEnd.getTime() - periodStart.getTime();
			TimeUnit unit = TimeUnit.SECONDS;
			// Integer seconds plus one, so a whole day ending at 23:59:59.999 gives 86399999 /
			// 1000 + 1 = 86400.
			double rangeSeconds = rangeMillis / unit.toMillis(1L) + 1L;
			int tickCount;
			switch (intervalType)
			{
				case Hourly:
					chart.barWidth = TimeUnit.HOURS.toSeconds(1L);
					tickCount = 8;
					break;
				case Daily:
					tickCount = 6;
					chart.barWidth = TimeUnit.DAYS.toSeconds(1L);
					break;
				case Weekly:
					tickCount = 6;
					chart.barWidth = TimeUnit.DAYS.toSeconds(7L);
					break;
				default:
					tickCount = 6;
					chart.barWidth = rangeSeconds / 6;
					break;
			}
			chart.rangeStart = periodStart.getTime() / unit.toMillis(1L);
			// Tick spacing and the cached layout are rebuilt only when the span or interval type
			// changes.
			if (chart.rangeSize != rangeSeconds || chart.intervalType != intervalType)
			{
				// The range changed, drop the cached layout
				chart.cachedBitmap = null;
				chart.dateFormat = null;
				chart.todayLabel = null;
				chart.rangeSize = rangeSeconds;
				chart.intervalType = intervalType;
				double tickSeconds = rangeSeconds / tickCount;
				chart.tickInterval = tickSeconds;
				double interval = chart.barWidth;
				// A bar wider than the tick spacing sets the spacing to one bar. Otherwise the
				// spacing is rounded down to whole bars: Hourly over 86400 s gives 10800 (3 h),
				// and Daily over 30 days gives 432000 (5 days). Weekly over 30 days gives 432000 <
				// 604800, so the spacing becomes one week.
				if (interval > tickSeconds)
				{
					chart.tickInterval = interval;
				}
				else
				{
					// Align the tick spacing to whole intervals
					chart.tickInterval = tickSeconds - (float) tickSeconds % (float) interval;
				}
			}
			chart.anchorDate = planStart;
			
			// Copy the usage data to the graph
			BarChartDrawable dataChart = graphFragment.graphController;
			dataChart.series = new ArrayList<>();
			dataChart.maxUsage = 0L;
			dataChart.axisMax = 0L;
			// The cast to BarGraphSeries relies on createUsageSeries having built every series.
			for (IUsageSeries series : (ArrayList<IUsageSeries>) (ArrayList) getUsageSeries())
			{
				BarChartDrawable seriesChart = graphFragment.graphController;
				seriesChart.maxUsage = 0L;
				seriesChart.minUsage = 0L;
				seriesChart.series.add((BarGraphSeries)series);
			}
			
			// Force a redraw of the graph
			BarChartDrawable redrawChart = graphFragment.graphController;
			Bitmap bitmap = redrawChart.cachedBitmap;
			// Recycling the cached bitmap and clearing it makes invalidateSelf draw the chart
			// again instead of reusing the old image.
			if (bitmap != null)
			{
				bitmap.recycle();
				redrawChart.cachedBitmap = null;
			}
			redrawChart.invalidateSelf();
		}
		setLoading(false);
	}
	
	@Override
	public final IUsageSeries createUsageSeries(Plan plan)
	{
		return new BarGraphSeries(plan);
	}
	
	@Override
	public final boolean isNotAlarmsScreen()
	{
		return false;
	}
	
	@Override
	public final boolean isIntervalSupported(IntervalTypeEnum value)
	{
		// Null, Hourly and any other type give false.
		return (value != null && (value == IntervalTypeEnum.Monthly
				|| value == IntervalTypeEnum.Weekly || value == IntervalTypeEnum.Daily));
	}
}
