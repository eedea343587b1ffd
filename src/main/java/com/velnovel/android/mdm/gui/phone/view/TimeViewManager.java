package com.velnovel.android.mdm.gui.phone.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources.DrawableIds;
import com.velnovel.android.mdm.AppResources.StringIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.data.DateRangeRepository;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.phone.period.PeriodHost;
import com.velnovel.android.mdm.gui.phone.fragment.UsageState;

/**
 * Manages functionality required for the time view.  It handles the Time Period 
 * Selection portion of functionality.
 */
public class TimeViewManager {

	
	/**
	 * Attempts to load an operator specific {@link TimeViewManager}, but creates
	 * an instance of the default TimeViewManager if one can not be found.
	 * @param htActivity The parent activity
     * @param htHost The parent time view host
	 * @param layoutGroup The layout that contains the time view
	 * @param resources The parent Resources instance 
     * @param prefs The preferences instance 
     * @param prefsEditor The preferences editor
	 */
	public static TimeViewManager create(Activity htActivity, PeriodHost htHost, ViewGroup layoutGroup, Resources resources, SharedPreferences prefs, Editor prefsEditor){
		TimeViewManager manager = null;
		
		// The operator class is looked up by name in this package at run time. It needs a public
		// no-argument constructor. Any failure (class not found, cannot be instantiated, wrong
		// type) falls through to the default manager.
		String className = TimeViewManager.class.getPackage().getName() + ".OperatorTimeViewManager";
		try {
			Class<?> managerClass = Class.forName(className);
			manager = (TimeViewManager)managerClass.newInstance();
		} catch (Exception e) {
			// this will thrown an exception if no such class is defined
			// at build time.. we will use the default instance
		}

		// Fields are filled in only after construction, so an operator subclass's constructor
		// cannot use activity, host or any view yet.
		if(manager == null){
			manager = new TimeViewManager();
		}
		
		// initialize
		manager.activity = htActivity;
		manager.host = htHost;
		manager.resources = resources;
		manager.contentResolver = htActivity.getContentResolver();
        manager.prefs = prefs;
        manager.prefsEditor = prefsEditor;
		
		// set the layout
		manager.rootView = layoutGroup;
		
		// get the button bar
		manager.buttonBar = (LinearLayout) manager.rootView.findViewById(ViewIds.button_bar);
		
		// get various widgets
		manager.periodLabel = (TextView) manager.rootView.findViewById(ViewIds.period_label);
		manager.backLayout = (LinearLayout) manager.rootView.findViewById(ViewIds.back_layout);
		manager.forwardLayout = (LinearLayout) manager.rootView.findViewById(ViewIds.forward_layout);
		manager.backArrow = (ImageView) manager.rootView.findViewById(ViewIds.back_arrow);
		manager.forwardArrow = (ImageView) manager.rootView.findViewById(ViewIds.forward_arrow);
		manager.backArrowGlow = (ImageView) manager.rootView.findViewById(ViewIds.back_arrow_glow);
		manager.forwardArrowGlow = (ImageView) manager.rootView.findViewById(ViewIds.forward_arrow_glow);
		
		// set click listeners
		manager.backLayout.setOnClickListener(manager.new ArrowClickListener());
		manager.forwardLayout.setOnClickListener(manager.new ArrowClickListener());
		
		// apply fonts
		CustomFonts.applyFont(manager.periodLabel);
		
		// get various buttons
		manager.monthButton = (Button) manager.buttonBar.findViewById(ViewIds.month_button);
		manager.dayButton = (Button) manager.buttonBar.findViewById(ViewIds.day_button);
		manager.hourButton = (Button) manager.buttonBar.findViewById(ViewIds.hour_button);
		manager.mobileButton = (Button) manager.buttonBar.findViewById(ViewIds.mobile_button);
		manager.roamingButton = (Button) manager.buttonBar.findViewById(ViewIds.roaming_button);
		
		// get various indicators
		manager.monthIndicator =  manager.buttonBar.findViewById(ViewIds.month_indicator);
		manager.dayIndicator =  manager.buttonBar.findViewById(ViewIds.day_indicator);
		manager.hourIndicator =  manager.buttonBar.findViewById(ViewIds.hour_indicator);
		manager.mobileIndicator =  manager.buttonBar.findViewById(ViewIds.mobile_indicator);
		manager.roamingIndicator =  manager.buttonBar.findViewById(ViewIds.roaming_indicator);
		
		// get range rows
		manager.rangeRow =  manager.buttonBar.findViewById(ViewIds.range_row);
		
		// also set the click listeners
		manager.monthButton.setOnClickListener(manager.new PeriodClickListener());
		manager.dayButton.setOnClickListener(manager.new PeriodClickListener());
		manager.hourButton.setOnClickListener(manager.new PeriodClickListener());
		manager.mobileButton.setOnClickListener(manager.new PeriodClickListener());
		manager.roamingButton.setOnClickListener(manager.new PeriodClickListener());
		
		// ... and a font
		CustomFonts.applyFont(manager.monthButton);
		CustomFonts.applyFont(manager.dayButton);
		CustomFonts.applyFont(manager.hourButton);
		CustomFonts.applyFont(manager.mobileButton);
		CustomFonts.applyFont(manager.roamingButton);
	
		return manager;
	}



	/**
	 * Refresh the view with more current data
	 */
	public final void refresh(){
        // reset the last click time
		lastClickTime = 0L;
			
		// reload the ranges and reapply the current period
		changePeriod(host.granularity);
		applyPeriod(host.granularity);
		
		updateArrows();
		updateTitle();
	}
	
	
	/**
	 * Reset various values and states
	 */
	public final void reset() {
		// update the appropriate button
		setButtonHighlight(true);
		updateLabels();
	}


	/**
	 * Hides the hour button
	 */
	public final void hideHour(){
		// The indicator is hidden together with the button so no stray divider remains.
		hourButton.setVisibility(View.GONE);
		hourIndicator.setVisibility(View.GONE);
	}
	
	
	/**
	 * Configures the appearence of the mobileButton 
	 * @param show Sets whether to show or hide the mobileButton
	 * @param text The text of the mobileButton
	 * @param size The size of the mobileButton
	 */
	private void setMobileLabel(boolean show, String text, TextSize size) {
		if(show){
			mobileButton.setVisibility(View.VISIBLE);
			mobileIndicator.setVisibility(View.VISIBLE);
			mobileButton.setText(text);
			// setTextSize(float) uses scaled sp units: 14 for NORMAL, 12 for SMALL. The text is
			// only replaced when the button is shown.
			mobileButton.setTextSize((size == TextSize.NORMAL) ? 14.0f : 12.0f);
		}
		else {
			mobileButton.setVisibility(View.GONE);
			mobileIndicator.setVisibility(View.GONE);
		}
	}


	/**
	 * Configures the appearence of the roamingButton 
	 * @param show Sets whether to show or hide the roamingButton
	 * @param text The text of the roamingButton
	 * @param size The size of the roamingButton
	 */
	private void setRoamingLabel(boolean show, String text, TextSize size) {
		if(show) {
			roamingButton.setVisibility(View.VISIBLE);
			roamingIndicator.setVisibility(View.VISIBLE);
			roamingButton.setText(text);
			roamingButton.setTextSize((size == TextSize.NORMAL) ? 14.0f : 12.0f);
		}
		else {
			roamingButton.setVisibility(View.GONE);
			roamingIndicator.setVisibility(View.GONE);
		}
	}


	/** 
	 * Loads the latest mobile and roaming plans and the last billing periods for each.  
	 * Just calling this method won't do anything to the system, but it will set
	 * UsageState.mobilePlan, UsageState.roamingPlan, UsageState.lastMobilePeriod
	 * and UsageState.lastRoamingPeriod.
	 */
	public final void loadUsageData() throws NullPointerException {
        // get the latest mobile usage, then store the latest mobile period
        UsageState.mobilePlan = PlanController.getPlan(contentResolver, NetworkType.HOME, false);
        // If no plan is found, lastMobilePeriod keeps whatever value it had before.
        if(UsageState.mobilePlan != null) {
		    try {
			    UsageState.lastMobilePeriod = new BillingPeriod(false, UsageState.mobilePlan.getStartDate().getTime());
            }
		    catch(NullPointerException npe){
			    UsageState.lastMobilePeriod = null;
            }
		}
		
		// get the latest roaming usage, then store the latest roaming period
		UsageState.roamingPlan = PlanController.getPlan(contentResolver, NetworkType.ROAMING, false);
		if(UsageState.roamingPlan != null) {
			try{
				UsageState.lastRoamingPeriod = new BillingPeriod(false, UsageState.roamingPlan.getStartDate().getTime());
			}
			catch(NullPointerException npe){
				UsageState.lastRoamingPeriod = null;
            }
		}	
	}




	/**
	 * Updates minRange and maxRange for the given period and passes them to the host
	 * @param newPeriod The new time period to load
	 */
	public final void changePeriod(Granularity newPeriod) {
		try {
			// Reloads for the same granularity are throttled to one per 5 seconds. For example, if
			// the last reload was at 10000 ms and this call comes at 13000 ms, the diff is 3000,
			// so minRange and maxRange keep their previous values. lastClickTime only moves
			// forward when a reload happens. refresh() sets it to 0 so that its own call always
			// reloads.
			boolean moreThan5SecondsPassed = true;
			loadUsageData();
            if(newPeriod != host.granularity){
                lastClickTime = 0L;
            } else {
    			long now = System.currentTimeMillis();
                long diff = now - lastClickTime;
    			if(diff < 5000){
    				moreThan5SecondsPassed = false;
                }
    			else {
    				lastClickTime = now;
                }
            }
			
			// fetch
			if(moreThan5SecondsPassed){
				maxRange = new BillingPeriod();
				minRange = DateRangeRepository.getFirstPeriod(contentResolver, null);
            }
		}
		catch(NullPointerException npe){
			maxRange = new BillingPeriod();
			minRange = new BillingPeriod();
        }
		
		
		// A missing first period, or one later than the current one, collapses the range to a
		// single current period. This is what keeps syncRange and updateArrows from comparing
		// against null.
		if((minRange == null) || minRange.isAfter(maxRange)) {
			minRange = new BillingPeriod();
        }

		// update the minimum and maximum available times
		if(newPeriod == Granularity.MOBILE){
            // The order matters: truncate, then align to the plan's start and period, then
            // normalize. If the plan is null or alignment throws, the exception is dropped and the
            // ranges stay as far as they got. That may be truncated but not aligned.
            try {
    			maxRange.truncate();
    			minRange.truncate();
			
    			maxRange = PlanController.alignToPlan(maxRange, UsageState.mobilePlan.getStartDate(), UsageState.mobilePlan.getIntervalType(), UsageState.mobilePlan.getIntervalHours());
    			minRange = PlanController.alignToPlan(minRange, UsageState.mobilePlan.getStartDate(), UsageState.mobilePlan.getIntervalType(), UsageState.mobilePlan.getIntervalHours());
            
    			maxRange.normalize();
    			minRange.normalize();
            }
            catch(Exception e){
                
            }
        }
		else if(newPeriod == Granularity.ROAMING){
            try {
                maxRange.truncate();
                minRange.truncate();
            
                maxRange = PlanController.alignToPlan(maxRange, UsageState.roamingPlan.getStartDate(), UsageState.roamingPlan.getIntervalType(), UsageState.roamingPlan.getIntervalHours());
                minRange = PlanController.alignToPlan(minRange, UsageState.roamingPlan.getStartDate(), UsageState.roamingPlan.getIntervalType(), UsageState.roamingPlan.getIntervalHours());
            
                maxRange.normalize();
                minRange.normalize();
            }
            catch(Exception e){
                
            }
        }
		else if(newPeriod == Granularity.MONTH){
			// Month ranges are snapped to the 1st at 00:00 so that equals() in updateArrows
			// matches currentPeriod, which applyPeriod snaps the same way. DAY and HOUR ranges are
			// passed on unchanged.
			maxRange.setDayOfMonth(1);
			minRange.setDayOfMonth(1);
			maxRange.setHourOfDay(0);
			minRange.setHourOfDay(0);
		}
		
		// The host receives the maximum first, then the minimum.
		host.setRange(newPeriod, maxRange, minRange);
	}

	public final void setButtonHighlight(final boolean highlighted) {
		// get the background resource
		int resourceId;
		
		if(highlighted){
			resourceId = DrawableIds.button_highlighted;
        }
		else {
			resourceId = DrawableIds.button_normal;
        }
		
		// switch on the active button and highlight it
		switch(host.granularity){
            case MONTH:
                monthButton.setBackgroundResource(resourceId);
                break;
            case DAY:
                dayButton.setBackgroundResource(resourceId);
                break;
            case HOUR:
    			hourButton.setBackgroundResource(resourceId);
                break;
            case MOBILE:
    			mobileButton.setBackgroundResource(resourceId);
                break;
            case ROAMING:
    			roamingButton.setBackgroundResource(resourceId);
                break;
            default:                
                break;
		}
	}
	
	public static void highlightView(final View view){
		// set-up the background resource
		view.setBackgroundResource(DrawableIds.button_highlighted);
	}

    
    

    

	/**
	 * Updates the text values of the buttons based on the most recent usage data
	 */
	public final void updateLabels(){
		// The mobile button is shown only for a loaded plan with a non-zero type and a known last
		// period. A type 4 plan whose last period starts on the 1st at 00:00 is hidden as well.
		if((UsageState.mobilePlan != null) && (UsageState.mobilePlan.getIntervalType() != 0) &&  (UsageState.lastMobilePeriod != null) && ((UsageState.mobilePlan.getIntervalType() != 4) || !((UsageState.lastMobilePeriod.getDayOfMonth() == 1) && (UsageState.lastMobilePeriod.getHourOfDay() == 0)))){
			setMobileLabel(true, resources.getString(StringIds.mobile_label), TextSize.NORMAL);
        }
		else {
			setMobileLabel(false, null, TextSize.NORMAL);
        }
		
		// && binds tighter than ||. Roaming is hidden when its last period, type and length all
		// match mobile's, or when its plan, type or last period is missing, or when it is a type 4
		// plan starting on the 1st at 00:00. Otherwise roaming is shown in small text, and a shown
		// mobile button switches to small text with the short mobile label.
		if((UsageState.lastRoamingPeriod != null) && (UsageState.lastMobilePeriod != null) && (UsageState.mobilePlan != null) && (UsageState.roamingPlan != null) && (UsageState.lastRoamingPeriod.equals(UsageState.lastMobilePeriod)) && (UsageState.mobilePlan.getIntervalType() == UsageState.roamingPlan.getIntervalType()) && (UsageState.mobilePlan.getIntervalHours() == UsageState.roamingPlan.getIntervalHours()) || (UsageState.roamingPlan == null) || (UsageState.roamingPlan.getIntervalType() == 0) || (UsageState.lastRoamingPeriod == null) || ((UsageState.roamingPlan.getIntervalType() == 4) && ((UsageState.lastRoamingPeriod.getDayOfMonth() == 1) && (UsageState.lastRoamingPeriod.getHourOfDay() == 0)))){
			setRoamingLabel(false, null, TextSize.NORMAL);
        }
		else {
			setRoamingLabel(true, resources.getString(StringIds.roaming_label), TextSize.SMALL);
			if(mobileButton.getVisibility() == View.VISIBLE){
				setMobileLabel(true, resources.getString(StringIds.mobile_label_small), TextSize.SMALL);
			}
		}
	}
	
	
	
	
	
	
	/**
	 * Steps the current period back by one step and updates the arrows and the title.
	 */
	protected final void stepBack(){
        // update the base
		host.onStepBack();
		
		// check for null usage data
		if(((host.granularity == Granularity.MOBILE) && (UsageState.mobilePlan == null)) || ((host.granularity == Granularity.ROAMING) && (UsageState.roamingPlan == null)) ){
			return;
        }
		
		// MONTH steps by calendar month, type 4 plans to the period before (it starts on the plan's
		// day). Other plans step by their period length in hours.
		if(host.granularity == Granularity.MONTH){
			host.currentPeriod.addMonths(-1);// step back one month
		}
		else if(((host.granularity == Granularity.MOBILE) && (UsageState.mobilePlan.getIntervalType() == 4)) || ((host.granularity == Granularity.ROAMING) && (UsageState.roamingPlan.getIntervalType() == 4))){
			Plan plan = host.granularity == Granularity.MOBILE ? UsageState.mobilePlan : UsageState.roamingPlan;
			host.currentPeriod.addHours(-1);
			host.currentPeriod = PlanController.alignToPlan(host.currentPeriod, plan.getStartDate(), 4, 0);
		}
		else if(host.granularity == Granularity.MOBILE) {
			host.currentPeriod.addHours(-UsageState.mobilePlan.getIntervalHours()); // step back one billing period
		}
		else if(host.granularity == Granularity.ROAMING){
			host.currentPeriod.addHours(-UsageState.roamingPlan.getIntervalHours()); // step back one billing period
        }
		
		// update the arrow button states
		updateArrows();
		
		// update the title
		updateTitle();
		
		// log to analytics
		Analytics.logPeriod.post(host);
	}

	/**
	 * Steps the current period forward by one step and updates the arrows and the title.
	 */
	protected final void stepForward(){
        // update the base
		host.onStepForward();
		
		// check for null usage data
		if(((host.granularity == Granularity.MOBILE) && (UsageState.mobilePlan == null)) || ((host.granularity == Granularity.ROAMING) && (UsageState.roamingPlan == null)) ){
			return;
        }
		
		if(host.granularity == Granularity.MONTH) {
			host.currentPeriod.addMonths(1);// step forward one month
		}
		else if(((host.granularity == Granularity.MOBILE) && (UsageState.mobilePlan.getIntervalType() == 4)) || ((host.granularity == Granularity.ROAMING) && (UsageState.roamingPlan.getIntervalType() == 4))) {
			Plan plan = host.granularity == Granularity.MOBILE ? UsageState.mobilePlan : UsageState.roamingPlan;
			host.currentPeriod = PlanController.getPlanEnd(host.currentPeriod, plan.getStartDate(), 4, 0);
		}
		else if(host.granularity == Granularity.MOBILE){
			host.currentPeriod.addHours(UsageState.mobilePlan.getIntervalHours()); // step forward one billing period
        }
		else if(host.granularity == Granularity.ROAMING){
			host.currentPeriod.addHours(UsageState.roamingPlan.getIntervalHours()); // step forward one billing period
        }
		
		// update the arrow button states
		updateArrows();
		
		// update the title
		updateTitle();
		
		// log to analytics
		Analytics.logPeriod.post(host);
	}
	
	
	/**
	 * Updates the state of the back and forward arrows, and sets their click listeners appropriately
	 */
	protected final void updateArrows(){
		// disable or enable the ArrowClickListener
		if(host.currentPeriod.equals(minRange)){
			backEnabled = false;
			backLayout.setOnClickListener(null);
        }
		else {
			backEnabled = true;
			backLayout.setOnClickListener(new ArrowClickListener());
        }
		
		if(host.currentPeriod.equals(maxRange)){
			forwardEnabled = false;
			forwardLayout.setOnClickListener(null);
        }
		else{
			forwardEnabled = true;
			forwardLayout.setOnClickListener(new ArrowClickListener());
        }
		
		// These methods also run on ButtonSelectThread and AdjustThread, so the visibility change
		// is posted to the UI thread. The Runnable reads backEnabled and forwardEnabled when it
		// runs, not when it is posted.
		activity.runOnUiThread(new Runnable() {
			
            public void run() {
				// disable or enable the back arrow
				if(backEnabled){
					backArrow.setVisibility(View.VISIBLE);
                }
				else {
					backArrow.setVisibility(View.GONE);
                }
				
				// disable or enable the forward arrow
				if(forwardEnabled){
					forwardArrow.setVisibility(View.VISIBLE);
                }
				else {
					forwardArrow.setVisibility(View.GONE);
                }
            }
        });
    }


	/**
	 * Updates the title based on the current period.
	 */
	public final void updateTitle(){
		String newTitle;
		
		// Java's && binds tighter than ||. For each plan view the title is a date range when the
		// type is 4 or 3, or when the type is -1 or 2 and the period is longer than 24 hours or
		// does not start at midnight. Plan fields are read only when host.granularity selects that
		// plan.
		if(((host.granularity == Granularity.MOBILE) && ((UsageState.mobilePlan.getIntervalType() == -1) && ((UsageState.mobilePlan.getIntervalHours() > 24) || (host.currentPeriod.getHourOfDay() != 0)) || (UsageState.mobilePlan.getIntervalType() == 4) || (UsageState.mobilePlan.getIntervalType() == 3) || (UsageState.mobilePlan.getIntervalType() == 2) && ((UsageState.mobilePlan.getIntervalHours() > 24) || (host.currentPeriod.getHourOfDay() != 0)))) || ((host.granularity == Granularity.ROAMING) && ((UsageState.roamingPlan.getIntervalType() == -1) && ((UsageState.roamingPlan.getIntervalHours() > 24) || (host.currentPeriod.getHourOfDay() != 0)) || (UsageState.roamingPlan.getIntervalType() == 4) || (UsageState.roamingPlan.getIntervalType() == 3) || (UsageState.roamingPlan.getIntervalType() == 2) && ((UsageState.roamingPlan.getIntervalHours() > 24) || (host.currentPeriod.getHourOfDay() != 0))))) {
			if(host.granularity == Granularity.MOBILE){
				newTitle = formatRange(UsageState.mobilePlan.getIntervalType(), UsageState.mobilePlan.getIntervalHours());
			}
			else {
				newTitle = formatRange(UsageState.roamingPlan.getIntervalType(), UsageState.roamingPlan.getIntervalHours());
			}
		}
		else if((host.granularity == Granularity.MONTH)){
			newTitle = host.currentPeriod.formatMonth();
		}
		else if((host.granularity == Granularity.DAY) || (host.granularity == Granularity.MOBILE && (UsageState.mobilePlan.getIntervalHours() >= 24)) || (host.granularity == Granularity.ROAMING && (UsageState.roamingPlan.getIntervalHours() >= 24))){
			newTitle = host.currentPeriod.formatDate();
		}
		else if((host.granularity == Granularity.HOUR) || (host.granularity == Granularity.MOBILE && (UsageState.mobilePlan.getIntervalType() == 1)) || (host.granularity == Granularity.ROAMING && (UsageState.roamingPlan.getIntervalType() == 1))){
			newTitle = host.currentPeriod.formatHour(resources);
		}
		else {
			// No case matched, so the current title is kept.
			return;
		}
		
		// set the text
		final String title = newTitle;
		// Posted to the UI thread because this method also runs on worker threads.
		activity.runOnUiThread(new Runnable() {
			
            public void run() {
				periodLabel.setText(title);
            }
        });
	}


	/**
	 * Switches the display to the selected period type
	 * @param period The period type to switch to
	 */
	public final void applyPeriod(Granularity period){
		// if we're trying to show the mobileButton and we can't right now, show a month instead
		if((host.granularity == Granularity.MOBILE) && (UsageState.mobilePlan == null)
			|| (host.granularity == Granularity.ROAMING) && (UsageState.roamingPlan == null)){

			// set the period
			host.granularity = Granularity.MONTH;
			host.currentPeriod.setDayOfMonth(1);
			host.currentPeriod.setHourOfDay(0);
		}
		
		// if we're trying to switch to a locked period, show a month instead
		if((period == Granularity.MOBILE) && (UsageState.mobilePlan == null)
			|| (period == Granularity.ROAMING) && (UsageState.roamingPlan == null)){

			// set the period
			host.granularity = Granularity.MONTH;
			period = Granularity.MONTH;

			// show the selected button
			activity.runOnUiThread(new Runnable() {
				public void run() {
					setButtonHighlight(true);
				}
			});
		}
		
		// When leaving a plan-based view, currentPeriod is first moved to the last hour of the
		// period it showed. That is one month minus one hour for type 4, otherwise periodLength -
		// 1 hours. Truncating and aligning then lands on the period containing that end. For
		// example, a 720-hour period starting 1 Jun 00:00 moves to 30 Jun 23:00.
		if(period == Granularity.MOBILE){
			if(host.granularity == Granularity.ROAMING){
				if(UsageState.roamingPlan.getIntervalType() == 4){
					host.currentPeriod.addMonths(1);
					host.currentPeriod.addHours(-1);
				}
				else{
					host.currentPeriod.addHours(UsageState.roamingPlan.getIntervalHours() - 1);
                }
			}
			
			host.currentPeriod.truncate();
			host.currentPeriod = PlanController.alignToPlan(host.currentPeriod, UsageState.mobilePlan.getStartDate(), UsageState.mobilePlan.getIntervalType(), UsageState.mobilePlan.getIntervalHours());
			host.currentPeriod.normalize();
			host.activePlan = UsageState.mobilePlan;
			host.granularity = Granularity.MOBILE;
			
			syncRange();
		}
		else if(period == Granularity.ROAMING){
			if(host.granularity == Granularity.MOBILE){
				if(UsageState.mobilePlan.getIntervalType() == 4){
					host.currentPeriod.addMonths(1);
					host.currentPeriod.addHours(-1);
				}
				else {
					host.currentPeriod.addHours(UsageState.mobilePlan.getIntervalHours() - 1);
                }
			}
			
			host.currentPeriod.truncate();
			host.currentPeriod = PlanController.alignToPlan(host.currentPeriod, UsageState.roamingPlan.getStartDate(), UsageState.roamingPlan.getIntervalType(), UsageState.roamingPlan.getIntervalHours());
			host.currentPeriod.normalize();
			host.activePlan = UsageState.roamingPlan;
			host.granularity = Granularity.ROAMING;
			
			syncRange();
        }
		else if(period == Granularity.MONTH){
			if (host.granularity == Granularity.MOBILE) {
				if (UsageState.mobilePlan.getIntervalType() == 4) {
					host.currentPeriod.addMonths(1);
					host.currentPeriod.addHours(-1);
	            } else {
					host.currentPeriod.addHours(UsageState.mobilePlan.getIntervalHours() - 1);
	            }
			} else if (host.granularity == Granularity.ROAMING) {
				if (UsageState.roamingPlan.getIntervalType() == 4) {
					host.currentPeriod.addMonths(1);
					host.currentPeriod.addHours(-1);
	            } else {
					host.currentPeriod.addHours(UsageState.roamingPlan.getIntervalHours() - 1);
	            }
			}
			
			host.granularity = Granularity.MONTH;
			host.currentPeriod.setDayOfMonth(1);
			host.currentPeriod.setHourOfDay(0);
			
			syncRange();
		}
		else if(period == Granularity.DAY){
			if(host.granularity == Granularity.MOBILE){
				if(UsageState.mobilePlan.getIntervalType() == 4){
					host.currentPeriod.addMonths(1);
					host.currentPeriod.addHours(-1);
				}
				else {
					host.currentPeriod.addHours(UsageState.mobilePlan.getIntervalHours() - 1);
                }
			}
			else if(host.granularity == Granularity.ROAMING){
				if(UsageState.roamingPlan.getIntervalType() == 4){
					host.currentPeriod.addMonths(1);
					host.currentPeriod.addHours(-1);
				}
				else {
					host.currentPeriod.addHours(UsageState.roamingPlan.getIntervalHours() - 1);
                }
			}
			else if(host.granularity == Granularity.MONTH){
				// From MONTH, the day view lands on the last day of the month, because adding a
				// month and removing an hour gives the month's final hour.
				host.currentPeriod.addMonths(1);
				host.currentPeriod.addHours(-1);
			}
			
			host.granularity = Granularity.DAY;
			host.currentPeriod.truncateToDay();
			
			syncRange();
		}
		else if(period == Granularity.HOUR){
			if(host.granularity == Granularity.MOBILE){
				if(UsageState.mobilePlan.getIntervalType() == 4){
					host.currentPeriod.addMonths(1);
					host.currentPeriod.addHours(-1);
				}
				else {
					host.currentPeriod.addHours(UsageState.mobilePlan.getIntervalHours() - 1);
                }
			}
			else if(host.granularity == Granularity.ROAMING){
				if(UsageState.roamingPlan.getIntervalType() == 4){
					host.currentPeriod.addMonths(1);
					host.currentPeriod.addHours(-1);
				}
				else {
					host.currentPeriod.addHours(UsageState.roamingPlan.getIntervalHours() - 1);
                }
			}
			else if(host.granularity == Granularity.MONTH){
				host.currentPeriod.addMonths(1);
				host.currentPeriod.addHours(-1);
			}
			else if (host.granularity == Granularity.DAY){
				// From DAY, the hour view lands on 23:00 of that day.
				host.currentPeriod.addDays(1);		
				host.currentPeriod.addHours(-1);
			}
			
			host.granularity = Granularity.HOUR;
			host.currentPeriod.setMinute(0);
			
			syncRange();
		}
		
		// store the result
		prefsEditor.putInt(host.granularityPrefKey, host.granularity.ordinal());
		prefsEditor.commit();
	}
	

	/**
	 * Creates a range string starting at the current period.
	 * @param stepType The plan's period type
	 * @param stepCount Length of range
	 * @return A formatted string representing the range
	 */
	private String formatRange(int stepType, int stepCount){
		String format = resources.getString(StringIds.range_format);
		String rangeStart = host.currentPeriod.formatDate();
		
		BillingPeriod rangeEnd; 
		
		// plan type 4 steps out through the plan controller, others add the step count directly
		if(stepType == 4){
			Plan plan = host.granularity == Granularity.ROAMING ? UsageState.roamingPlan : UsageState.mobilePlan;
			rangeEnd = PlanController.getPlanEnd(host.currentPeriod, plan.getStartDate(), stepType, stepCount);
			rangeEnd.normalize();
		} else {
			rangeEnd = new BillingPeriod(host.currentPeriod.getTime());
			rangeEnd.addHours(stepCount);
		}
		
		// A range end exactly at 00:00 is shown as the previous day, so the label names the last
		// day included. For example, 1 Jun 00:00 plus 720 hours is 1 Jul 00:00, which is shown as
		// 30 Jun.
		if (rangeEnd.getHourOfDay() == 0){
			rangeEnd.addDays(-1);
		}
				
		return String.format(format, rangeStart, rangeEnd.formatDate());
	}

	/**
	 * Clamps the current period to the available range
	 */
	private void syncRange(){
		// The copy gives currentPeriod its own object, so later stepping cannot shift minRange or
		// maxRange.
		if(host.currentPeriod.isBefore(minRange)) {
			host.currentPeriod = new BillingPeriod(minRange.getTime());
		} else if(host.currentPeriod.isAfter(maxRange)) {
			host.currentPeriod = new BillingPeriod(maxRange.getTime());
        }
	}
	
	//============================================================================
	// Thread to Select a Button
	//============================================================================
	private final class ButtonSelectThread extends Thread {
		private final View view;
		
		ButtonSelectThread(View v){
			view = v;
		}
	
		@Override
		public final void run(){
			Granularity newType = null;
			
			if(view.getId() == ViewIds.mobile_button){
				newType = Granularity.MOBILE;
            }
			else if(view.getId() == ViewIds.roaming_button){
				newType = Granularity.ROAMING;
            }
			else if(view.getId() == ViewIds.month_button){
				newType = Granularity.MONTH;
            }
			else if(view.getId() == ViewIds.day_button){
				newType = Granularity.DAY;
            }
			else if(view.getId() == ViewIds.hour_button){
				newType = Granularity.HOUR;
            }

			// Clicking the button that is already active only changes the highlight. An
			// unrecognised id leaves newType null.
			synchronized (TimeViewManager.this) {
			if(host.granularity != newType){
				changePeriod(newType);	
				applyPeriod(newType);
				updateArrows();
				updateTitle();
				
				// log to analytics
				Analytics.logPeriod.post(host);
			}
			}
		}
	}

    /**
     * Prepare to modify the time range
     */
    protected static void prepareSelection(){
    }
	
	//============================================================================
	// Listener for the period buttons
	//============================================================================
	public final class PeriodClickListener implements OnClickListener {

        @Override
		public final void onClick(View view) {
            TimeViewManager.prepareSelection();

            try {
				// join the old thread
				if (selectThread != null)
					selectThread.join(1000);
			} catch (InterruptedException e) {
				// move on 
			}
			// unhighlight all the buttons
			setButtonHighlight(false);
			
			// show the selected button
			TimeViewManager.highlightView(view);

			// update them in a new thread
			selectThread = new ButtonSelectThread(view);
			selectThread.start();

		}
	}
	
	//============================================================================
	// Thread to Adjust the Time Range
	//============================================================================
	private final class AdjustThread extends Thread {
		
		private final boolean forward;
		
		AdjustThread(boolean direction){
			this.forward = direction;
		}
		
		@Override
		public final void run(){
			// make the change
			synchronized (TimeViewManager.this) {
			if(forward){
				stepForward();
            }
			else {
				stepBack();
            }
			}
		}
	}
	
	/**
	 * Handles clicks on the back and forward arrows.
	 */
	private final class ArrowClickListener implements OnClickListener {
        @Override
		public final void onClick(View view) {
            // handle the forward/backward buttons
            boolean forward = false;
            if (view.getId() == ViewIds.back_layout) {
                // make the selected back graphic dull, then blink out
                Animation animation = new AlphaAnimation(0.6f, 0.0f);
                // The glow fades from 0.6 to 0 over 300 ms. Fill-after keeps it at 0 instead of
                // snapping back to visible.
                animation.setFillAfter(true);
                animation.setDuration(300);
                animation.setInterpolator(new AccelerateInterpolator());
                backArrowGlow.setVisibility(View.VISIBLE);
                backArrowGlow.startAnimation(animation);
            } else if (view.getId() == ViewIds.forward_layout) {
                forward = true;
                Animation animation = new AlphaAnimation(0.6f, 0.0f);
                animation.setFillAfter(true);
                animation.setDuration(300);
                animation.setInterpolator(new AccelerateInterpolator());
                forwardArrowGlow.setVisibility(View.VISIBLE);
                forwardArrowGlow.startAnimation(animation);
            }

            try {
                // join the old thread
                if (adjustThread != null)
                    adjustThread.join(1000);
            } catch (InterruptedException e) {
                // move on
            }

            // update them in a new thread
            adjustThread = new AdjustThread(forward);
            adjustThread.start();
		}
	}

    
    protected enum TextSize{
    	NORMAL, SMALL
    }


	/** The activity context */
    protected Activity activity;
    
	/** The parent host for this TimeViewManager */
	public PeriodHost host;
	
	/** a reference to the parent resources */
	protected Resources resources;
	
	/** The parent content resolver */
	protected ContentResolver contentResolver;
	
	/** The root period view */
	protected View rootView;
	
	protected LinearLayout buttonBar;
	
	/** Period View Custom Buttons */
	protected Button monthButton;
	protected Button dayButton;
	protected Button hourButton;
	protected Button mobileButton;
	protected Button roamingButton;
	protected View monthIndicator;
	protected View dayIndicator;
	protected View hourIndicator;
	protected View mobileIndicator;
	protected View roamingIndicator;
	
	/** The row with custom range settings */
	protected View rangeRow;
	
	/** The label that displays the selected time period */
	protected TextView periodLabel;
	private LinearLayout backLayout;
	private LinearLayout forwardLayout;
	private ImageView backArrow;
	private ImageView forwardArrow;
	private ImageView backArrowGlow;
	private ImageView forwardArrowGlow;
	
	/** The maximum and minimum available times based on the active button */
	protected BillingPeriod maxRange;
	/**
	 * Replaced on every reload that is not throttled. syncRange and updateArrows compare
	 * currentPeriod against these.
	 */
	protected BillingPeriod minRange;
	protected boolean forwardEnabled = false;
    protected boolean backEnabled = false;
	
	/** The time of the last click */
	public long lastClickTime = 0;
	
	/** Thread to update states */
	private AdjustThread adjustThread = null;
	private ButtonSelectThread selectThread = null;
	
	/** The shared prefs */
    private SharedPreferences prefs;
    private Editor prefsEditor;

}

// The Time Selector consists of the following pieces:
// 1) A row of tabs that provide options for Month, Day, Hour and up to 2 types of data
// 2) A title row that gives the current time frame
// 3) A right arrow to increase the time by one billing period
// 4) A left arrow to decrease the time by one billing period
