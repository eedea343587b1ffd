/*
 * Reacts to a click in the interval menu by recording the chosen interval or plan in the
 * IntervalMenuBuilder. For a chart-enabled host activity, it then applies the selection and
 * reloads the period.
 */
package app.chart;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;

import java.util.Date;

/**
 * Handles click events for menu item in the interval filter menu
 */
public final class IntervalMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
	public final IntervalMenuBuilder menu;
	
	public IntervalMenuItemListener(IntervalMenuBuilder menu)
	{
		this.menu = menu;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{		
		item.setChecked(true);

		// Cleared first so that picking an interval leaves no plan selected; only the default
		// branch sets it again.
		menu.selectedPlanIndex = -1;
		
		switch(item.getItemId())
		{
		    case 0:
		        menu.selectedInterval = IntervalTypeEnum.Hourly;                   
		    break;
		    
		    case 1:
		        menu.selectedInterval = IntervalTypeEnum.Daily;
		    break;
		    
		    case 2:
		        menu.selectedInterval = IntervalTypeEnum.Weekly;                   
		    break;
		    
		    case 3:
		        menu.selectedInterval = IntervalTypeEnum.Monthly;                  
		    break;
		    
		    default:
		        // Plan items carry id index + 4, so id 5 decodes to plan index 1, and the interval
		        // becomes Unknown.
		        menu.selectedPlanIndex = item.getItemId() - 4;
		        menu.selectedInterval = IntervalTypeEnum.Unknown;
		    break;
		}

		if(menu.host != null)
		{
			UsageViewBaseActivity activity = (UsageViewBaseActivity) menu.host;
			if (activity.chartEnabled)
			{
				// Select the plan picked in the menu, or none for an interval item
				int planIndex = activity.getPlanSelector().selectedPlanIndex;
				// An index outside the plan list, such as -1, clears the selected plan.
				if (planIndex >= 0 && planIndex < activity.getBillingPlans().size())
				{
					activity.setSelectedPlan(activity.getBillingPlans().get(planIndex));
				}
				else
				{
					activity.setSelectedPlan(null);
				}
				activity.setTimeScale(activity.getPlanSelector().selectedInterval);
				activity.dateRangeChanged = true;
				// Refreshes using the instant one millisecond before the period end date.
				activity.refreshPeriod(new Date(activity.getPeriodEndDate().getTime() - 1L));
				activity.setLoading(true);
			}
		}
		
		// Returning true marks the click as handled.
		return true;
	}
}
