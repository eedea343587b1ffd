/*
 * Builds the helper for three threshold toggles on a notification settings screen and binds each
 * switcher to the enabled flag of one threshold in the hosting fragment's config. create picks an
 * implementation and stores the hosting objects. It hides the three rows on Wi-Fi or on API level
 * 8 and below, labels the switchers, sets each to RIGHT when its threshold is enabled and LEFT
 * otherwise, then attaches a listener. After that, each listener writes the switcher's position
 * straight back into fragment.config, so that config object is the state the screen and helper
 * share; nothing here persists it.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.gui.view.SwitcherView.PositionListener;
import com.velnovel.android.mdm.gui.view.SwitcherView.SwitchPosition;

public class NotifSettingsFragmentHelper
{            
    protected Activity         activity;
    protected NotifSettingsFragment fragment;
    protected ContentResolver  contentResolver;
    protected Resources        resources;
    protected LinearLayout     firstLayout;
    protected LinearLayout     secondLayout;
    protected LinearLayout     thirdLayout;
    /**
     * Network type passed to create; only WIFI is checked, and it hides the three rows.
     */
    protected NetworkType      connectionType;
    
    /**
     * Kept so the inner listeners can query each switcher's current position instead of using the
     * callback argument.
     */
    private SwitcherView       firstSwitcher;
    private SwitcherView       secondSwitcher;
    private SwitcherView       thirdSwitcher;
        
    /**
     * rootView must contain the three layouts and three switchers with the ids used below, because
     * each findViewById result is used without a null check. fragment.config and its three
     * thresholds must already be set, since they are read to pick the initial positions.
     */
    public static NotifSettingsFragmentHelper create(Activity activity, Resources resources, NotifSettingsFragment fragment, View rootView, NetworkType connectionType) {
        NotifSettingsFragmentHelper helper   = null;

        try {
        	// Looks up a class named OperatorNotifSettingsFragmentHelper in this package and
        	// instantiates it through its no-argument constructor; the cast requires it to extend
        	// this class. Any failure, including a missing class or a failed cast, is swallowed
        	// and leaves helper null, so the base class is used below.
        	Class<?> helperClass = Class.forName(NotifSettingsFragmentHelper.class.getPackage().getName() + ".OperatorNotifSettingsFragmentHelper");
            helper = (NotifSettingsFragmentHelper) helperClass.newInstance();
        } catch (Exception e) {}
        if (helper == null) {
            helper = new NotifSettingsFragmentHelper();
        }
        
        // Set attributes
        helper.activity    = activity;
        helper.fragment    = fragment;
        helper.contentResolver = activity.getContentResolver();
        helper.resources = resources;
        helper.connectionType = connectionType;
        
        // Configure layouts
        helper.firstLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.notifFirstLayout);
        helper.secondLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.notifSecondLayout);
        helper.thirdLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.notifThirdLayout);
        // The rows are set to GONE so they take no space, but the switchers are still found and
        // bound below, so config is still read and listeners still attached. Example:
        // connectionType WIFI on API level 21 hides all three rows, and so does any network type
        // on API level 8.
        if(helper.connectionType == NetworkType.WIFI || Build.VERSION.SDK_INT <= 8){
            helper.firstLayout.setVisibility(View.GONE);
            helper.secondLayout.setVisibility(View.GONE);
            helper.thirdLayout.setVisibility(View.GONE);
        }
        
        helper.firstSwitcher = (SwitcherView) rootView.findViewById(AppResources.ViewIds.notifFirstSwitcher);
        helper.secondSwitcher = (SwitcherView) rootView.findViewById(AppResources.ViewIds.notifSecondSwitcher);
        helper.thirdSwitcher = (SwitcherView) rootView.findViewById(AppResources.ViewIds.notifThirdSwitcher);
        
        // All three switchers share the same left and right labels and the same four drawables.
        helper.firstSwitcher.setLabels(helper.resources.getString(AppResources.StringIds.switcherLeftLabel), helper.resources.getString(AppResources.StringIds.switcherRightLabel));
        helper.firstSwitcher.setImages(AppResources.DrawableIds.switcherFirstIcon, AppResources.DrawableIds.switcherSecondIcon, AppResources.DrawableIds.switcherThirdIcon, AppResources.DrawableIds.switcherFourthIcon);
        
        helper.secondSwitcher.setLabels(helper.resources.getString(AppResources.StringIds.switcherLeftLabel), helper.resources.getString(AppResources.StringIds.switcherRightLabel));
        helper.secondSwitcher.setImages(AppResources.DrawableIds.switcherFirstIcon, AppResources.DrawableIds.switcherSecondIcon, AppResources.DrawableIds.switcherThirdIcon, AppResources.DrawableIds.switcherFourthIcon);
        
        helper.thirdSwitcher.setLabels(helper.resources.getString(AppResources.StringIds.switcherLeftLabel), helper.resources.getString(AppResources.StringIds.switcherRightLabel));
        helper.thirdSwitcher.setImages(AppResources.DrawableIds.switcherFirstIcon, AppResources.DrawableIds.switcherSecondIcon, AppResources.DrawableIds.switcherThirdIcon, AppResources.DrawableIds.switcherFourthIcon);        
        
        // Load current configuration
        SwitchPosition firstPosition = helper.fragment.config.firstThreshold.enabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
        SwitchPosition secondPosition = helper.fragment.config.secondThreshold.enabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
        SwitchPosition thirdPosition = helper.fragment.config.thirdThreshold.enabled ? SwitchPosition.RIGHT : SwitchPosition.LEFT;
            
        // The position is set before the listener is attached, so the listener created on the next
        // line cannot receive this initial change.
        helper.firstSwitcher.setPosition(firstPosition);
        // helper.new binds the inner listener to this helper instance, giving it access to the
        // helper's switchers and fragment.
        helper.firstSwitcher.setPositionListener(helper.new FirstSwitchListener());
        
        helper.secondSwitcher.setPosition(secondPosition);
        helper.secondSwitcher.setPositionListener(helper.new SecondSwitchListener());
        
        helper.thirdSwitcher.setPosition(thirdPosition);
        helper.thirdSwitcher.setPositionListener(helper.new ThirdSwitchListener());
        
        return helper;
    }
        
    // //////////////////////////////////////////////////////////////////////
    // // Switcher Listener Callbacks
    // //////////////////////////////////////////////////////////////////////
    
    private final class FirstSwitchListener implements PositionListener
    {
        @Override
        public final void onPositionChanged(SwitchPosition position)
        {
            // Reads the position from the switcher rather than from the argument; LEFT clears the
            // flag and any other position sets it, which reverses the mapping used in create.
            if(firstSwitcher.getPosition() == SwitchPosition.LEFT) {
                fragment.config.firstThreshold.enabled = false;
            } else {
                fragment.config.firstThreshold.enabled = true;
            }
        }
    }
    
    private final class SecondSwitchListener implements PositionListener
    {
        @Override
        public final void onPositionChanged(SwitchPosition position)
        {
            // Same mapping as the first listener, applied to secondThreshold.
            if(secondSwitcher.getPosition() == SwitchPosition.LEFT) {
                fragment.config.secondThreshold.enabled = false;
            } else {
                fragment.config.secondThreshold.enabled = true;
            }
        }
    }
    
    private final class ThirdSwitchListener implements PositionListener
    {
        @Override
        public final void onPositionChanged(SwitchPosition position)
        {
            // Same mapping as the first listener, applied to thirdThreshold.
            if(thirdSwitcher.getPosition() == SwitchPosition.LEFT) {
                fragment.config.thirdThreshold.enabled = false;
            } else {
                fragment.config.thirdThreshold.enabled = true;
            }
        }
    }        
    
}
