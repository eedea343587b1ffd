/*
 * Styles the phone tab bar so that the home, roaming and WiFi tabs are each drawn on or off from a
 * stored boolean, instead of the single-selection styling in InterfaceViewManager. bindViews loads
 * the flags from preferences. initialize runs bindViews before refresh, and refresh styles every
 * tab from its flag and writes each flag back. The superclass keeps view lookup and click
 * handling, and typeForViewId supplies the click mapping. selectType is overridden so outside
 * selection requests are ignored.
 */
package com.velnovel.android.mdm.gui.phone.view;

import com.velnovel.android.mdm.AppResources.ColorIds;
import com.velnovel.android.mdm.AppResources.DrawableIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.util.NetworkTypes;

/**
 * This class manages the logic for our phone-sized bar chart interface tab bar.
 * Each network type's tab is styled as on or off from its own stored setting.
 * 
 */
public class BarChartInterfaceViewManager extends InterfaceViewManager {

    // ===========================================================
    // Fields
    // ===========================================================

    protected boolean wifiEnabled;

    /**
     * Defaults to false when nothing is stored, so roaming starts off while the other two tabs
     * start on.
     */
    protected boolean roamingEnabled;

    protected boolean homeEnabled;

    // ===========================================================
    // Methods (Override)
    // ===========================================================

    @Override
    protected final void bindViews() {
        // The flags are read here rather than in refresh because initialize calls bindViews first
        // and refresh right after, so the values are ready when styling begins. A missing key
        // falls back to the given default.
        wifiEnabled = preferences.getBoolean(NotificationAlerts.BAR_CHART_WIFI_ENABLED, true);
        roamingEnabled = preferences.getBoolean(NotificationAlerts.BAR_CHART_ROAMING_ENABLED, false);
        homeEnabled = preferences.getBoolean(NotificationAlerts.BAR_CHART_HOME_ENABLED, true);
        // The superclass looks up the icon and label views that the style methods write to, and
        // attaches the click listener to each tab's second icon.
        super.bindViews();
    }

    /**
     * Replaces the superclass refresh, which styles only the single selectedType. Here each tab is
     * handled on its own, so any mix of tabs can be on at once.
     */
    @Override
    protected final void refresh() {
        // Update each tab
        if (wifiEnabled) {
            applyActiveStyle(NetworkTypes.NetworkType.WIFI);
        } else {
            applyInactiveStyle(NetworkTypes.NetworkType.WIFI);
        }
        // Each flag is stored and committed right after its tab is styled, so one refresh makes
        // three commits, each saving the field's current value.
        editor.putBoolean(NotificationAlerts.BAR_CHART_WIFI_ENABLED, wifiEnabled);
        editor.commit();

        if (roamingEnabled) {
            applyActiveStyle(NetworkTypes.NetworkType.ROAMING);
        } else {
            applyInactiveStyle(NetworkTypes.NetworkType.ROAMING);
        }
        editor.putBoolean(NotificationAlerts.BAR_CHART_ROAMING_ENABLED, roamingEnabled);
        editor.commit();

        if (homeEnabled) {
            applyActiveStyle(NetworkTypes.NetworkType.HOME);
        } else {
            applyInactiveStyle(NetworkTypes.NetworkType.HOME);
        }
        editor.putBoolean(NotificationAlerts.BAR_CHART_HOME_ENABLED, homeEnabled);
        editor.commit();

    }

    /**
     * Overridden to do nothing, so calls that in the superclass would post updateTab to the UI
     * thread leave the tabs as they are.
     */
    @Override
    public final void selectType(NetworkTypes.NetworkType networkType) {
        // no-op
    }

    /**
     * The home tab or its second icon maps to HOME, and the roaming tab or its second icon maps to
     * ROAMING. Every other id, including all WiFi ids, falls through to WIFI.
     */
    @Override
    protected final NetworkTypes.NetworkType typeForViewId(final int viewId) {
        if (viewId == ViewIds.homeTab || viewId == ViewIds.homeTabIcon2) {
            return NetworkTypes.NetworkType.HOME;
        } else if (viewId == ViewIds.roamingTab || viewId == ViewIds.roamingTabIcon2) {
            return NetworkTypes.NetworkType.ROAMING;
        } else {
            return NetworkTypes.NetworkType.WIFI;
        }
    }

    // ===========================================================
    // Private Methods
    // ===========================================================

    /**
     * Turn the specified tab off
     * 
     * @param networkType tab to turn off
     */
    private void applyInactiveStyle(final NetworkTypes.NetworkType networkType) {
        // Update each tab
        if (networkType == NetworkTypes.NetworkType.HOME) {
            // Every inactive tab gets the same deselected text colour and the same deselected
            // drawables in all three icon slots, whatever its network type.
            homeLabel.setTextColor(resources.getColor(ColorIds.tabDeselectedText));
            homeIcon1.setImageResource(DrawableIds.tabDeselected1);
            homeIcon2.setImageResource(DrawableIds.tabDeselected2);
            homeIcon3.setImageResource(DrawableIds.tabDeselected3);
        } else if (networkType == NetworkTypes.NetworkType.ROAMING) {
            roamingLabel.setTextColor(resources.getColor(ColorIds.tabDeselectedText));
            roamingIcon1.setImageResource(DrawableIds.tabDeselected1);
            roamingIcon2.setImageResource(DrawableIds.tabDeselected2);
            roamingIcon3.setImageResource(DrawableIds.tabDeselected3);
        } else {
            wifiLabel.setTextColor(resources.getColor(ColorIds.tabDeselectedText));
            wifiIcon1.setImageResource(DrawableIds.tabDeselected1);
            wifiIcon2.setImageResource(DrawableIds.tabDeselected2);
            wifiIcon3.setImageResource(DrawableIds.tabDeselected3);
        }
        // Redraw tab bar
        tabBar.invalidate();
    }

    /**
     * Turn the specified tab on
     * 
     * @param networkType tab to turn on
     */
    private void applyActiveStyle(final NetworkTypes.NetworkType networkType) {
        // Update each tab
        if (networkType == NetworkTypes.NetworkType.HOME) {
            // When active, only the label colour differs per type; the three icon drawables are
            // the same selected images for every tab.
            homeLabel.setTextColor(resources.getColor(ColorIds.homeColor));
            homeIcon1.setImageResource(DrawableIds.tabSelected1);
            homeIcon2.setImageResource(DrawableIds.tabSelected2);
            homeIcon3.setImageResource(DrawableIds.tabSelected3);
        } else if (networkType == NetworkTypes.NetworkType.ROAMING) {
            roamingLabel.setTextColor(resources.getColor(ColorIds.roamingColor));
            roamingIcon1.setImageResource(DrawableIds.tabSelected1);
            roamingIcon2.setImageResource(DrawableIds.tabSelected2);
            roamingIcon3.setImageResource(DrawableIds.tabSelected3);
        } else {
            wifiLabel.setTextColor(resources.getColor(ColorIds.wifiColor));
            wifiIcon1.setImageResource(DrawableIds.tabSelected1);
            wifiIcon2.setImageResource(DrawableIds.tabSelected2);
            wifiIcon3.setImageResource(DrawableIds.tabSelected3);
        }
        // Redraw tab bar
        tabBar.invalidate();
    }
}
