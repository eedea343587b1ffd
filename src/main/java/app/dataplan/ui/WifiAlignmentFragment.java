/*
 * Builds a WiFi alignment chooser: a header row with a combined title and two radio rows, one for
 * calendar and one for plan cycle, appended to root_layout. The host context must be a
 * HistoricalUsageView, which onAttach checks and stores in wifiHost. Row taps go to
 * CalendarRowClickListener and PlanCycleRowClickListener, each given this fragment, while one
 * shared RadioTouchListener stops touches on an already checked radio.
 */
package app.dataplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.velnovel.android.mdm.R;

import app.plan.view.HistoricalUsageView;
import app.utils.RowViewFactory;

public class WifiAlignmentFragment
        extends BaseSettingsFragment{

    public View calendarRow;
    public AppCompatRadioButton calendarRadio;
    public View planCycleRow;
    public AppCompatRadioButton planCycleRadio;

    public LayoutInflater inflater;
    public boolean initialized = false;
    public View rootView;
    public HistoricalUsageView wifiHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A failed cast is rethrown as a ClassCastException whose message starts with the
            // context's string form.
            this.wifiHost = (HistoricalUsageView) context;
        }catch(ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement IWifiAlignmentFragment ");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for onViewCreated, which inflates the header and radio rows with it.
        this.inflater = inflater;
        this.rootView = inflater.inflate(R.layout.wifi_alignment,container,false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the resources in the resources field taken from BaseSettingsFragment.
        this.resources = this.getResources();
        final Context context = getActivity();
        final LinearLayout rootLayout = (LinearLayout)this.rootView.findViewById(R.id.root_layout);
        // With a null context no rows are built and the root layout stays empty.
        if( context != null) {
            // Title
            final String screenTitle = this.getString(R.string.Title_WiFi) + " - " + this.getString(R.string.WiFiAlignment_Choose);
            // Inflated against rootLayout with attachToRoot false, so it gets that parent's layout
            // params but is added only further down.
            final View title_row = this.inflater.inflate(R.layout.row_header, rootLayout, false);
            ((TextView) title_row.findViewById(com.appsflyer.R.id.title)).setText(screenTitle);

            this.calendarRow = RowViewFactory.inflateRow(context.getResources().getString(R.string.WiFiAlignment_Calendar),
                    "", R.layout.row_radio, this.inflater);
            // The radio is looked up inside each inflated row so each row's button can get the
            // touch listener.
            this.calendarRadio = (AppCompatRadioButton) this.calendarRow.findViewById(com.appsflyer.R.id.radio);
            this.planCycleRow = RowViewFactory.inflateRow(context.getResources().getString(R.string.PlansAndAlarms_Caption_PlanCycle),
                    "", R.layout.row_radio, this.inflater);
            this.planCycleRadio = (AppCompatRadioButton) this.planCycleRow.findViewById(com.appsflyer.R.id.radio);

            this.calendarRow.setOnClickListener(new CalendarRowClickListener(this));

            this.planCycleRow.setOnClickListener(new PlanCycleRowClickListener(this));

            // The listener holds no state, so one instance serves both radios.
            final RadioTouchListener radioTouchListener = new RadioTouchListener();
            this.calendarRadio.setOnTouchListener(radioTouchListener);
            this.planCycleRadio.setOnTouchListener(radioTouchListener);

            // The order of these calls sets the on-screen order: header, calendar row, plan cycle
            // row.
            rootLayout.addView(title_row);
            rootLayout.addView(this.calendarRow);
            rootLayout.addView(this.planCycleRow);
        }
    }
}
