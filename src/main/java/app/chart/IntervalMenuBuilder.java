/*
 * Fills a popup menu with one entry for each interval the host supports and, when charts are on,
 * one entry for each billing plan. It also holds the current selection, which
 * IntervalMenuItemListener writes back after a click. The caller must assign popupMenu before
 * calling populateMenu. Item ids are the contract shared with the listener: ids 0 to 3 are
 * intervals, and plan i gets id i + 4, which the listener decodes by subtracting 4.
 */
package app.chart;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.plan.view.IntervalFilter;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;

import java.util.List;

/**
 * Encapsulates interval menu (popup menu containing plans and intervals) creation.
 */
public final class IntervalMenuBuilder 
{
    /**
     * Index into the host's billing plans, or -1 when an interval item rather than a plan is the
     * selection.
     */
    public int selectedPlanIndex = -1;
    public IntervalTypeEnum selectedInterval = IntervalTypeEnum.Daily;
    
    /**
     * Assigned by the caller; populateMenu does nothing while this or host is null.
     */
    public PopupMenu popupMenu;
    public View anchorView;
    
    public final IntervalFilter host;
    public final Context context;
    
    public IntervalMenuBuilder(Context context, IntervalFilter host)
    {
    	this.context = context;
        this.host = host;        
    }

    /**
     * Populate menu with list of plans and intervals available from the context passed in constructor.
     */
    public void populateMenu()
    {    	
        // Each call rebuilds the menu from scratch, so the items reflect the host's current
        // supported intervals and plan list.
        if(host != null && popupMenu != null)
        {       	    	
	        // Clear the menu
	        popupMenu.getMenu().clear();
	        
	        // Add interval submenu
	        for(IntervalTypeEnum interval : IntervalTypeEnum.values())
	        {
	            // check if the interval is supported by the host;
	            // unsupported interval types get no menu entry
	            if (interval != IntervalTypeEnum.Unknown && 
	            	host.isIntervalSupported(interval))
	            {	            	
	            	// These defaults stand for no match; each of the four handled cases sets a
	            	// title and an id from 0 to 3 that the listener maps back to the same
	            	// interval.
	            	int titleRes = 0;
	            	int itemId = -1;	            	
	            	switch (interval)
	            	{
	            		case Hourly:
	            			titleRes = R.string.DateTimeSelector_Hour;
	            			itemId = 0;
	            		break;
	            		
	            		case Daily:
	            			titleRes = R.string.DateTimeSelector_Day;
	            			itemId = 1;
	            		break;
	            		
	            		case Weekly:
	            			titleRes = R.string.DateTimeSelector_Week;
	            			itemId = 2;
	            		break;
	            		
	            		case Monthly:
	            			titleRes = R.string.DateTimeSelector_Month;
	            			itemId = 3;
	            		break;
	            	}
	            	
	            	// Interval items go in group 0 with order 0, so they appear in the order the
	            	// enum declares them.
	            	popupMenu.getMenu().add(0, 
	            			   itemId, 
	            			   0, 
	            			   titleRes);
	            }	            	
	        }            
	        
	        // Get the number of plans the host has, either 0 or the length of the plans array
	        int numberOfPlans = 0;
	        // The host must be a UsageViewBaseActivity; any other IntervalFilter makes this cast
	        // throw ClassCastException.
	        UsageViewBaseActivity act = (UsageViewBaseActivity)host;	
	        if(act.chartEnabled)
	        {
	            // With charts off the count stays 0 and no plan items are added.
	            numberOfPlans = act.getBillingPlans().size();
	        }
	        
	        // Iterate over each plan, adding a menu item for each. 
	        for (int i = 0; i < numberOfPlans; ++i)
	        {
	        	String planString = null;
	            List<PlanConfig> plans = act.getBillingPlans();
	            
	            if (i >= 0 && i < plans.size())
	            {
	                PlanConfig plan = plans.get(i);
	                
	                // Labels exist only for one or two plans; with three or more, planString stays
	                // null and that plan gets no item.
	                if (plans.size() == 1)
	                {
	                    // A single plan
	                    if (plan.getIsRecurring())
	                    {
	                        planString = act.getString(R.string.DateTimeScale_Plan);
	                    }
	                    else
	                    {
	                        planString = act.getString(R.string.DateTimeScale_PrePaid);
	                    }
	                }
	                else if (plans.size() == 2)
	                {
	                    // One plan for each plan mode
	                    switch(plan.getPlanModeType())
	                    {
	                        // With two plans the label depends on the plan's mode and whether it
	                        // recurs; a mode other than Mobile or Roaming leaves no label.
	                        case Mobile:
	                            if (plan.getIsRecurring())
	                            {
	                                planString = act.getString(R.string.DateTimeScale_MobilePlan);
	                            }
	                            else
	                            {
	                                planString = act.getString(R.string.DateTimeScale_MobilePrePaid);
	                            }
	                        break;
	                        case Roaming:
	                            if (plan.getIsRecurring())
	                            {
	                                planString = act.getString(R.string.DateTimeScale_RoamingPlan);
	                            }
	                            else
	                            {
	                                planString = act.getString(R.string.DateTimeScale_RoaminPrePaid);
	                            }
	                        break;
	                    }
	                }
	            }
	         
	            if (planString != null)
	            {	                
	            	// Plans go in group 1 with id i + 4, so their ids never collide with the
	            	// interval ids 0 to 3; for example, the second plan (i = 1) gets id 5.
	            	popupMenu.getMenu().add(1, i + 4, 0, planString);	                
	            }
	        }	        
        }
    }
}
