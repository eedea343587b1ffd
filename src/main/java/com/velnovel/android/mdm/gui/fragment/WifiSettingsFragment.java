package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.AppResources.DrawableIds;
import com.velnovel.android.mdm.AppResources.LayoutIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkTypes.Period;

/**
 * A SherlockFragment that allows users to choose the period of the WiFi plan
 * they want to monitor.
 */
public class WifiSettingsFragment extends SherlockFragment {

    // *****************************
    // Nested classes
    // *****************************

    private final class PeriodLoader extends Thread {

        /**
         * Reads the stored period off the UI thread. The CALENDAR default is kept if the read
         * throws NullPointerException or returns null. owner must be assigned before start().
         */
        @Override
        public final void run() {

            Period temp = null;
            try {
                temp = SettingsStore.getPlanPeriod(owner.contentResolver);
            } catch (NullPointerException e) {
            }
            if (temp != null) {
                owner.selectedPeriod = temp;
            }
            // Icons are repainted on the UI thread because views may only be touched there.
            owner.activity.runOnUiThread(new Runnable() {

                public void run() {

                    // Skipped while the activity is finishing, since its views are being torn
                    // down.
                    if (!owner.activity.isFinishing()) {
                        owner.refreshIcons();
                    }
                }
            });
        }

        /** Reference to outer class */
        WifiSettingsFragment owner;
    }

    /**
     * This listener ensure that the icons reset themselves on click, even if
     * the selectedPeriod variable already contains the value of the period
     * button that was clicked.
     */
    private final class PeriodClickListener implements View.OnClickListener {

        final NetworkTypes.Period period;

        PeriodClickListener(Period _period) {

            period = _period;
        }

        public final void onClick(View v) {

            // Same 200 ms guard as the buttons, measured from onStart(). A start at t and a click
            // at t+150 is dropped; a click at t+250 goes through. Before onStart, lastStartTime is
            // -1, so the difference is huge and the click passes.
            long time = System.currentTimeMillis() - lastStartTime;
            if (time > 0 && time < 200) {
                return;
            }
            selectedPeriod = period;
            refreshIcons();
        }
    }

    // *****************************
    // Private members
    // *****************************

    ContentResolver contentResolver;
    /**
     * Stays -1 until onStart() runs.
     */
    long lastStartTime = -1L;

    private PeriodLoader loaderThread = null;
    /**
     * Used when nothing is stored or the stored value cannot be read.
     */
    NetworkTypes.Period selectedPeriod = Period.CALENDAR;
    private ScrollView scrollView;
    private Button cancelButton;
    private Button saveButton;
    private RelativeLayout calendarRow;
    private RelativeLayout billingRow;
    private ImageView calendarIcon;
    private ImageView billingIcon;
    private Activity activity;
    private Context context;
    private Resources resources;

    // *****************************
    // Protected members
    // *****************************

    /** Navigation flag, cleared on resume */
    public boolean navigating = false;

    // *****************************
    // Overridden methods
    // *****************************

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get things that will be in use later anyways
        activity = this.getActivity();
        // Assumes the fragment is attached, since getActivity() is dereferenced right away.
        contentResolver = activity.getContentResolver();
        resources = activity.getResources();
        context = activity;

        // Must run before applyFont() in onCreateView so the shared typefaces are set.
        CustomFonts.init();
    }

    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the container attaches the returned view itself.
        scrollView = (ScrollView) inflater.inflate(LayoutIds.wifi_settings,
                container,false);

        // Consume all touches
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public final boolean onTouch(View v,
                    MotionEvent event) {

                // Touches no child takes end here, so they never reach views under this fragment.
                // The ScrollView still handles them itself, so the screen scrolls.
                v.onTouchEvent(event);
                return true;
            }
        });

        DataFormatter.format(scrollView
                .findViewById(ViewIds.header));
        cancelButton = (Button) scrollView
                .findViewById(ViewIds.cancel_button);
        saveButton = (Button) scrollView
                .findViewById(ViewIds.save_button);
        calendarRow = (RelativeLayout) scrollView
                .findViewById(ViewIds.calendar_row);
        billingRow = (RelativeLayout) scrollView
                .findViewById(ViewIds.billing_row);
        calendarIcon = (ImageView) scrollView
                .findViewById(ViewIds.calendar_icon);
        billingIcon = (ImageView) scrollView
                .findViewById(ViewIds.billing_icon);

        // Listen to cancel button click.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                // ignore clicks within 200 ms of the fragment starting
                long time = System.currentTimeMillis() - lastStartTime;
                if (time > 0 && time < 200) {
                    return;
                }
                // Leaves without saving, so any period picked on screen is discarded.
                getFragmentManager().popBackStack();
            }
        });

        // Listen to save button click.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                // ignore clicks within 200 ms of the fragment starting
                long time = System.currentTimeMillis() - lastStartTime;
                if (time > 0 && time < 200) {
                    return;
                }

                // The period is stored before the recalculation, the event and the pop, so
                // anything reading the setting afterwards sees the new value.
                SettingsStore.setPlanPeriod(contentResolver,
                        selectedPeriod);

                // Recalculate stored data store to reflect user change
                AppDataManager.recalculateWifiData();

                Analytics.planChanged.post();

                getFragmentManager().popBackStack();
            }
        });

        calendarRow.setOnClickListener(new PeriodClickListener(
                Period.CALENDAR));
        billingRow.setOnClickListener(new PeriodClickListener(
                Period.BILLING_DAY));

        // Set typeface
        CustomFonts.applyFont((TextView) scrollView.findViewById(ViewIds.title_text));
        CustomFonts.applyFont((TextView) scrollView
                .findViewById(ViewIds.cancel_button));
        CustomFonts.applyFont((TextView) scrollView
                .findViewById(ViewIds.save_button));
        CustomFonts.applyFont((TextView) scrollView
                .findViewById(ViewIds.period_text));
        CustomFonts.applyFont((TextView) scrollView
                .findViewById(ViewIds.calendar_text));
        CustomFonts.applyFont((TextView) scrollView
                .findViewById(ViewIds.billing_text));

        // Same fallback as PeriodLoader: a NullPointerException or a null result keeps the current
        // selection.
        Period temp;
        try {
            temp = SettingsStore.getPlanPeriod(contentResolver);
        } catch (NullPointerException e) {
            temp = null;
        }
        if (temp != null) {
            selectedPeriod = temp;
        }

        // Update GUI elements with data from plan
        refreshIcons();

        return scrollView;
    }

    @Override
    public void onStart() {

        // Stamped on every start, returns from the back stack included, so each start opens a new
        // 200 ms click window.
        lastStartTime = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        navigating = false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private static void setIconSelected(ImageView icon,
            boolean isSelected) {

    	// Selection is shown through the background resource, not the image source.
    	if (isSelected) {
    		icon.setBackgroundResource(DrawableIds.radio_on);
        } else {
            icon.setBackgroundResource(DrawableIds.radio_off);
        }
    }

    /**
     * Updates the select/unselected status of buttons for displaying the
     * selected period.
     */
    private void refreshIcons() {

        // Any period other than CALENDAR, BILLING_DAY included, shows the billing row as selected.
        if (selectedPeriod == Period.CALENDAR) {
            setIconSelected(calendarIcon, true);
            setIconSelected(billingIcon, false);
        } else {
            setIconSelected(calendarIcon, false);
            setIconSelected(billingIcon, true);
        }
    }
}
