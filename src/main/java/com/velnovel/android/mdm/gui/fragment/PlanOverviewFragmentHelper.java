/*
 * Builds the helper that drives the roaming and Wi-Fi switchers on the overview. create first
 * tries to load an OperatorPlanOverviewFragmentHelper from this package by name and falls back to
 * this class. It then fills in the shared state and sets each switcher's labels, images and
 * starting position from PlanController. Moving a switcher writes the new enabled state back
 * through PlanController and posts a settings event.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.view.View;

import com.velnovel.android.mdm.AppResources.DrawableIds;
import com.velnovel.android.mdm.AppResources.StringIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * Sets up the roaming and Wi-Fi switchers of the plan overview. An
 * operator-specific subclass is used when one can be loaded.
 */
public class PlanOverviewFragmentHelper {
    // The hosting activity
    protected Activity activity;
    
    protected ContentResolver contentResolver;
    
    protected Resources resources;
    
    // The fragment holding this helper
    protected PlanOverviewFragment fragment;
    
    /**
     * Enabled states are read once in create. Later switch changes are written to PlanController
     * but not copied back into these fields.
     */
    protected boolean wifiEnabled;
    protected boolean roamingEnabled;
    
    private SwitcherView wifiSwitcher;
    private SwitcherView roamingSwitcher;
    
    /**
     * Turns a switch position into an enabled flag for one area: RIGHT means enabled and LEFT
     * means disabled.
     */
    private final class AreaSwitchListener implements SwitcherView.PositionListener {
          
        NetworkType area;
        
        AreaSwitchListener(final NetworkType area) {
            this.area = area;
        }

        @Override
        public void onPositionChanged(SwitcherView.SwitchPosition position) {
            
            // Any position other than LEFT counts as enabled.
            final boolean enabled = (position == SwitcherView.SwitchPosition.LEFT) ? false : true ;
            
            // Types other than ROAMING and WIFI store nothing, but the event below is still
            // posted.
            if (this.area == NetworkType.ROAMING) {
                PlanController.setEnabled(contentResolver, NetworkType.ROAMING, enabled);
            }
            else if (this.area == NetworkType.WIFI) {
                PlanController.setEnabled(contentResolver, NetworkType.WIFI, enabled);
            }
            
            // Posted after every position change, whatever area it was for.
            Analytics.settingsEvent.post(null);
            
        }
        
    }
    
    /**
     * Creates a new PlanOverviewFragmentHelper.
     * 
     * @return
     *         A PlanOverviewFragmentHelper for the current operator.
     */
    public static PlanOverviewFragmentHelper create(final Activity activity, final Resources resources, final PlanOverviewFragment fragment, final View parentView) {
        PlanOverviewFragmentHelper returnHelper = null;
        
        // Try to create a helper using reflection so that we don't have compile
        // problems
        try {
            // The subclass is found by name, so it needs a public no-arg constructor. Any failure,
            // whether the class is missing or cannot be instantiated, is swallowed and leads to
            // the default below.
            @SuppressWarnings("unchecked") final Class<PlanOverviewFragmentHelper> helperClass = (Class<PlanOverviewFragmentHelper>) Class.forName(PlanOverviewFragmentHelper.class.getPackage().getName() +
                    ".OperatorPlanOverviewFragmentHelper");
            
            returnHelper = helperClass.newInstance();
        }
        catch (Exception e) {
        }
        
        // If we couldn't, create the default
        if (returnHelper == null) {
            returnHelper = new PlanOverviewFragmentHelper();
        }
        
        // Set up the helper's state
        returnHelper.activity = activity;
        
        returnHelper.contentResolver = activity.getContentResolver();
        returnHelper.resources = resources;
        returnHelper.fragment = fragment;
        
        returnHelper.roamingSwitcher = (SwitcherView) parentView.findViewById(ViewIds.roaming_switcher);
        returnHelper.wifiSwitcher = (SwitcherView) parentView.findViewById(ViewIds.wifi_switcher);
        
        returnHelper.roamingEnabled = PlanController.isEnabled(returnHelper.contentResolver, NetworkType.ROAMING);
        returnHelper.wifiEnabled = PlanController.isEnabled(returnHelper.contentResolver, NetworkType.WIFI);
        
        // Enabled maps to RIGHT and disabled to LEFT, matching how AreaSwitchListener reads
        // positions back.
        final SwitcherView.SwitchPosition roamingPosition = (returnHelper.roamingEnabled) ? SwitcherView.SwitchPosition.RIGHT : SwitcherView.SwitchPosition.LEFT;
        final SwitcherView.SwitchPosition wifiPosition = (returnHelper.wifiEnabled) ? SwitcherView.SwitchPosition.RIGHT : SwitcherView.SwitchPosition.LEFT;
        
        returnHelper.roamingSwitcher.setLabels(returnHelper.resources.getString(StringIds.switcher_off), returnHelper.resources.getString(StringIds.switcher_on));
        returnHelper.roamingSwitcher.setDrawables(DrawableIds.switch_left_normal, DrawableIds.switch_left_pressed, DrawableIds.switch_right_normal, DrawableIds.switch_right_pressed);
        // The position is set before the listener is attached, so any notification setPosition
        // might send cannot reach AreaSwitchListener and write back to PlanController.
        returnHelper.roamingSwitcher.setPosition(roamingPosition);
        
        returnHelper.roamingSwitcher.setPositionListener(returnHelper.new AreaSwitchListener(NetworkType.ROAMING));
        
        returnHelper.wifiSwitcher.setLabels(returnHelper.resources.getString(StringIds.switcher_off), returnHelper.resources.getString(StringIds.switcher_on));
        returnHelper.wifiSwitcher.setDrawables(DrawableIds.switch_left_normal, DrawableIds.switch_left_pressed, DrawableIds.switch_right_normal, DrawableIds.switch_right_pressed);
        returnHelper.wifiSwitcher.setPosition(wifiPosition);
        
        returnHelper.wifiSwitcher.setPositionListener(returnHelper.new AreaSwitchListener(NetworkType.WIFI));
        
        return returnHelper;
    }
}
