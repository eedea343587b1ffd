package com.velnovel.android.mdm.gui.phone.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources.ColorIds;
import com.velnovel.android.mdm.AppResources.DrawableIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.util.DeviceCapabilities;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;

/**
 * This class determines the logic for our phone-sized interface view. The
 * interface here means a set of selectable elements that allow the user to
 * toggle between (or select) the different network types tracked by the app.
 * This class isolates the UI and logic associated with this interface so that
 * an operator-specific subclass can offer its own version.
 * 
 */
public class InterfaceViewManager {

    // ===========================================================
    // Fields
    // ===========================================================

    protected Activity activity;

    protected Resources resources;

    protected SharedPreferences preferences;

    protected Editor editor;

    protected LinearLayout tabBar;

    /**
     * This is the type used until a stored one is read. initialize also passes its ordinal as the
     * default.
     */
    protected NetworkType selectedType = NetworkType.HOME;

    protected ImageView wifiIcon1, wifiIcon2, wifiIcon3;

    protected ImageView roamingIcon1, roamingIcon2, roamingIcon3;

    protected ImageView homeIcon1, homeIcon2, homeIcon3;

    protected TextView wifiLabel;

    protected TextView roamingLabel;

    protected TextView homeLabel;

    protected boolean homeTipShown = false;

    protected boolean roamingTipShown = false;

    protected boolean tipsEnabled = DeviceCapabilities.supportsTips();

    // ===========================================================
    // Methods (Static)
    // ===========================================================

    /**
     * Factory method that loads an operator-specific view manager if one is
     * packaged, and falls back to the default one otherwise.
     * 
     * @return the initialized view manager
     */
    public static InterfaceViewManager create(final Activity activity, final ViewGroup rootView, final Resources resources,
            final SharedPreferences preferences, final Editor editor) {

        InterfaceViewManager viewManager = null;

        // Attempt to load operator-specific manager
        try {
            Class<?> operatorViewManager;
            // This looks up OperatorInterfaceViewManager in this package by name, and that class
            // needs a public no-arg constructor. Any exception while loading, instantiating or
            // casting leaves viewManager null, so the default manager is used.
            operatorViewManager = Class.forName(InterfaceViewManager.class.getPackage().getName() + ".OperatorInterfaceViewManager");
            viewManager = (InterfaceViewManager) operatorViewManager.newInstance();
        } catch (Exception e) {
        }

        // Fall back to default
        if (viewManager == null) {
            viewManager = new InterfaceViewManager();
        }

        // initialize runs after construction for both kinds, because newInstance cannot pass
        // arguments.
        viewManager.initialize(activity, rootView, resources, preferences, editor);
        return viewManager;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Updates the network interface tab based on the selected network type.
     * 
     * @param networkType
     *            Which tab should be selected next?
     */
    public void selectType(final NetworkType networkType) {
        // Tab views may only be changed on the UI thread, so the update is posted there even when
        // this is called from another thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                updateTab(networkType);
            }
        });
    }

    // ===========================================================
    // Methods (Protected)
    // ===========================================================

    protected final void initialize(final Activity activity, final ViewGroup rootView, final Resources resources,
            final SharedPreferences preferences, final Editor editor) {
        this.activity = activity;
        this.resources = resources;
        this.preferences = preferences;
        this.editor = editor;
        // tabBar must be set before bindViews, which looks up every tab view inside it.
        this.tabBar = (LinearLayout) rootView.findViewById(ViewIds.tabBar);
        // The type is stored as an ordinal, so reordering NetworkType changes which tab a saved
        // value restores. With no stored value, HOME's ordinal is used.
        this.selectedType = NetworkType.values()[preferences.getInt(NotificationAlerts.SELECTED_NETWORK_TYPE, selectedType.ordinal())];
        this.homeTipShown = preferences.getBoolean(NotificationAlerts.HOME_TIP_SHOWN, false);
        this.roamingTipShown = preferences.getBoolean(NotificationAlerts.ROAMING_TIP_SHOWN, false);
        // bindViews must come before refresh, because refresh styles the views that bindViews
        // finds.
        bindViews();
        refresh();
    }

    protected void bindViews() {
        homeIcon1 = (ImageView) tabBar.findViewById(ViewIds.homeTabIcon1);
        homeIcon2 = (ImageView) tabBar.findViewById(ViewIds.homeTabIcon2);
        homeIcon3 = (ImageView) tabBar.findViewById(ViewIds.homeTabIcon3);
        roamingIcon1 = (ImageView) tabBar.findViewById(ViewIds.roamingTabIcon1);
        roamingIcon2 = (ImageView) tabBar.findViewById(ViewIds.roamingTabIcon2);
        roamingIcon3 = (ImageView) tabBar.findViewById(ViewIds.roamingTabIcon3);
        wifiIcon1 = (ImageView) tabBar.findViewById(ViewIds.wifiTabIcon1);
        wifiIcon2 = (ImageView) tabBar.findViewById(ViewIds.wifiTabIcon2);
        wifiIcon3 = (ImageView) tabBar.findViewById(ViewIds.wifiTabIcon3);
        // Only the middle icon of each tab gets a listener. typeForViewId matches those ids and
        // the tab container ids.
        homeIcon2.setOnClickListener(new TabClickListener());
        roamingIcon2.setOnClickListener(new TabClickListener());
        wifiIcon2.setOnClickListener(new TabClickListener());
        homeLabel = (TextView) tabBar.findViewById(ViewIds.homeTabLabel);
        roamingLabel = (TextView) tabBar.findViewById(ViewIds.roamingTabLabel);
        wifiLabel = (TextView) tabBar.findViewById(ViewIds.wifiTabLabel);
        CustomFonts.applyFont(homeLabel);
        CustomFonts.applyFont(roamingLabel);
        CustomFonts.applyFont(wifiLabel);
    }

    protected void refresh() {
        updateTab(selectedType);
    }

    protected NetworkType typeForViewId(final int viewId) {
        if (viewId == ViewIds.homeTab || viewId == ViewIds.homeTabIcon2) {
            return NetworkTypes.NetworkType.HOME;
        } else if (viewId == ViewIds.roamingTab || viewId == ViewIds.roamingTabIcon2) {
            return NetworkTypes.NetworkType.ROAMING;
        } else {
            return NetworkTypes.NetworkType.WIFI;
        }
    }

    /**
     * Selects the tab of the given network type and de-selects the tab that
     * was selected before.
     * 
     * @param selectedTabBarItem
     *            the network type to select
     */
    protected final void updateTab(NetworkType selectedTabBarItem) {

        // Update selected tab
        if (selectedTabBarItem == NetworkType.HOME) {
            // Make the home tab selected
            homeLabel.setTextColor(resources.getColor(ColorIds.homeColor));
            homeIcon1.setImageResource(DrawableIds.tabSelected1);
            homeIcon2.setImageResource(DrawableIds.tabSelected2);
            homeIcon3.setImageResource(DrawableIds.tabSelected3);

            // Only the tab that was on before is turned off. Coming from roaming, control skips to
            // the shared roaming de-select at the end. Otherwise Wi-Fi is turned off. Example:
            // WIFI to HOME turns home on and Wi-Fi off, and leaves roaming untouched.
            if (selectedType != NetworkType.ROAMING) {
                // Make the wifi tab de-selected
                wifiLabel.setTextColor(resources.getColor(ColorIds.tabDeselectedText));
                wifiIcon1.setImageResource(DrawableIds.tabDeselected1);
                wifiIcon2.setImageResource(DrawableIds.tabDeselected2);
                wifiIcon3.setImageResource(DrawableIds.tabDeselected3);

                // Redraw tab bar
                tabBar.invalidate();
                selectedType = selectedTabBarItem;
                return;
            }
        } else if (selectedTabBarItem == NetworkType.ROAMING) {
            // Make the roaming tab selected
            roamingLabel.setTextColor(resources.getColor(ColorIds.roamingColor));
            roamingIcon1.setImageResource(DrawableIds.tabSelected1);
            roamingIcon2.setImageResource(DrawableIds.tabSelected2);
            roamingIcon3.setImageResource(DrawableIds.tabSelected3);

            // Coming from home, home is turned off. From Wi-Fi, or from roaming itself, Wi-Fi is
            // turned off below.
            if (selectedType == NetworkType.HOME) {
                // Make the home tab de-selected
                homeLabel.setTextColor(resources.getColor(ColorIds.tabDeselectedText));
                homeIcon1.setImageResource(DrawableIds.tabDeselected1);
                homeIcon2.setImageResource(DrawableIds.tabDeselected2);
                homeIcon3.setImageResource(DrawableIds.tabDeselected3);

                // Redraw tab bar
                tabBar.invalidate();
                selectedType = selectedTabBarItem;
                return;
            }

            // Make the wifi tab de-selected
            wifiLabel.setTextColor(resources.getColor(ColorIds.tabDeselectedText));
            wifiIcon1.setImageResource(DrawableIds.tabDeselected1);
            wifiIcon2.setImageResource(DrawableIds.tabDeselected2);
            wifiIcon3.setImageResource(DrawableIds.tabDeselected3);

            // Redraw tab bar
            tabBar.invalidate();
            selectedType = selectedTabBarItem;
            return;
        } else {
            // Make the wifi tab selected
            wifiLabel.setTextColor(resources.getColor(ColorIds.wifiColor));
            wifiIcon1.setImageResource(DrawableIds.tabSelected1);
            wifiIcon2.setImageResource(DrawableIds.tabSelected2);
            wifiIcon3.setImageResource(DrawableIds.tabSelected3);

            // Coming from home, home is turned off. Otherwise control falls through to de-select
            // roaming.
            if (selectedType == NetworkType.HOME) {
                // Make the home tab de-selected
                homeLabel.setTextColor(resources.getColor(ColorIds.tabDeselectedText));
                homeIcon1.setImageResource(DrawableIds.tabDeselected1);
                homeIcon2.setImageResource(DrawableIds.tabDeselected2);
                homeIcon3.setImageResource(DrawableIds.tabDeselected3);

                // Redraw tab bar
                tabBar.invalidate();
                selectedType = selectedTabBarItem;
                return;
            }
        }

        // Make the roaming tab de-selected
        roamingLabel.setTextColor(resources.getColor(ColorIds.tabDeselectedText));
        roamingIcon1.setImageResource(DrawableIds.tabDeselected1);
        roamingIcon2.setImageResource(DrawableIds.tabDeselected2);
        roamingIcon3.setImageResource(DrawableIds.tabDeselected3);

        // Redraw tab bar
        tabBar.invalidate();
        // selectedType changes last on every path, so the branches above always compare against
        // the previous type.
        selectedType = selectedTabBarItem;
    }

    // ===========================================================
    // Inner Classes / Interfaces
    // ===========================================================

    /**
     * This class handles the behavior for tab clicks.
     * 
     */
    public final class TabClickListener implements View.OnClickListener {

        // ===========================================================
        // Methods
        // ===========================================================

        @Override
        public final void onClick(final View view) {
            final int viewId = view.getId();

            final NetworkType selectedTabBarItem = typeForViewId(viewId);

            // Is this button already selected?
            if (selectedType != selectedTabBarItem) {

                // Tips!!!
                if (NetworkTypes.NetworkType.HOME == selectedTabBarItem) {
                    // User has selected Home
                    if (tipsEnabled && !homeTipShown) {
                        // Each tip is tracked at most once per type, because the flag is both
                        // committed and cached. Wi-Fi has no tip.
                        Analytics.showDialog.post(69);
                        // Update preference to indicate Home tip has been shown
                        editor.putBoolean(NotificationAlerts.HOME_TIP_SHOWN, true);
                        editor.commit();
                        homeTipShown = true;
                    }
                } else if (NetworkTypes.NetworkType.ROAMING == selectedTabBarItem) {
                    // User has selected Roaming
                    if (tipsEnabled && !roamingTipShown) {
                        Analytics.showDialog.post(69);
                        // Update preference to indicate Roaming tip has been
                        // shown
                        editor.putBoolean(NotificationAlerts.ROAMING_TIP_SHOWN, true);
                        editor.commit();
                        roamingTipShown = true;
                    }
                }

                // updateTab sets selectedType to the clicked type, and the thread below posts
                // and saves that field.
                updateTab(selectedTabBarItem);

                // The mode change and the preference commit run off the UI thread.
                new Thread() {

                    @Override
                    public final void run() {
                        // Tell the home the selected type (it refreshes its page for it)
                        Analytics.modeChangeEvents.post(selectedType);
                        editor.putInt(NotificationAlerts.SELECTED_NETWORK_TYPE, selectedType.ordinal());
                        editor.commit();
                    }
                }.start();
            }
        }
    }
}
