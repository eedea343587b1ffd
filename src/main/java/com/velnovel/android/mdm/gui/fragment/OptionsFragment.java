/*
 * Fragment for the options page: it inflates the options layout, hands it to OptionsFragmentHelper
 * to wire the toggles, and applies the custom font to the page's titles and summaries. Activity
 * and resources are captured in onCreate and used in onCreateView, so the helper receives them
 * from the activity the fragment is attached to. The helper's status observer stays registered
 * with Analytics.statusObservable only between onResume and onPause, so status updates reach the
 * toggles only while the page is in the foreground.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;

/**
 * 
 * OptionsFragment
 * Fragment for options page showing current state of toggles
 * 
 */
public class OptionsFragment extends SherlockFragment {

    private Activity    activity;
    private Resources   resources;
    /**
     * Holds -1 until the first onStart, then the wall-clock time in milliseconds of the latest
     * start.
     */
    private long        startTime        = -1;

    // Layout Stuff
    private View headerView;
    private View footerView;
    private LinearLayout rootLayout;
    private LinearLayout listLayout;
    private LinearLayout panelLayout;

    // Helper
    OptionsFragmentHelper   helper;

    
    /*********************
     * Super Calls
     *********************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get activity and resources
        activity = getActivity();
        // These resources are passed on to the helper, which reads the switcher labels from them.
        resources = activity.getResources();

        // Init fonts
        getActivity();
        // Runs in onCreate, which comes before onCreateView calls CustomFonts.applyFont on the
        // text views.
        CustomFonts.init();
        
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Init layout
        rootLayout = (LinearLayout) inflater.inflate(AppResources.LayoutIds.optionsFragment, container, false);
        DataFormatter.format(rootLayout);
        // The helper needs the inflated root because it looks up its five switchers in it by id,
        // reads the current settings and attaches the toggle listeners.
        helper = OptionsFragmentHelper.create(activity, resources, this, rootLayout);
        
        // Set up layout
        headerView = rootLayout.findViewById(AppResources.ViewIds.optionsHeader);
        listLayout = (LinearLayout) rootLayout.findViewById(AppResources.ViewIds.optionsList);
        footerView = rootLayout.findViewById(AppResources.ViewIds.optionsFooter);
        panelLayout = (LinearLayout) rootLayout.findViewById(AppResources.ViewIds.optionsPanel);

        // Set fonts
        CustomFonts.applyFont((TextView) rootLayout.findViewById(AppResources.ViewIds.optionsTitleText));
        CustomFonts.applyFont((TextView) rootLayout.findViewById(AppResources.ViewIds.serviceTitleText));
        CustomFonts.applyFont((TextView) rootLayout.findViewById(AppResources.ViewIds.serviceSummaryText));

        CustomFonts.applyFont((TextView) rootLayout.findViewById(AppResources.ViewIds.statusIconTitleText));
        CustomFonts.applyFont((TextView) rootLayout.findViewById(AppResources.ViewIds.statusIconSummaryText));

        CustomFonts.applyFont((TextView) rootLayout.findViewById(AppResources.ViewIds.reporterTitleText));
        CustomFonts.applyFont((TextView) rootLayout.findViewById(AppResources.ViewIds.reporterSummaryText));

        CustomFonts.applyFont((TextView) rootLayout.findViewById(AppResources.ViewIds.preferenceSummaryText));
        CustomFonts.applyFont((TextView) rootLayout.findViewById(AppResources.ViewIds.preferenceTitleText));
        
        // Return
        return rootLayout;
    }
  
    @Override
    public void onStart() {
        // Records the time each time the fragment becomes visible, so it is refreshed on every
        // start, not only the first.
        startTime = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Registers the same observer instance that onPause removes; java.util.Observable also
        // refuses to add an observer it already holds, so repeated resumes never register it
        // twice.
        Analytics.statusObservable.addObserver(helper.observer);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Removing the observer here stops status updates from touching the toggles while the page
        // is not in the foreground.
        Analytics.statusObservable.deleteObserver(helper.observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
    
}
