/*
 * Shows icons and data usage for recent apps from a SummarySeries in three fixed rows. showSummary
 * may arrive before or after the view exists: without a view it only stores the series, and
 * onViewCreated replays it once the rows are found. Each call hides every row, then shows one row
 * per usage, or hides the whole view when there is none. When the parent fragment is a
 * SummaryMobileFragment, tapping the view is forwarded to it; the parent must be null or of that
 * type, or the cast throws.
 */
package app.dataplan.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.SummarySeries;
import com.velnovel.android.mdm.client.common.view.CustomTextView;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import app.utils.AppIconResolver;

import java.util.ArrayList;
import java.util.List;

public class RecentAppsFragment
    extends BaseSettingsFragment{

    public SummarySeries summarySeries;
    public ArrayList<LinearLayout> appRows;
    public FragmentActivity activity;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling rootView makes later showSummary calls store the series for the next
        // onViewCreated instead of touching released views.
        this.rootView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows are collected again on each view creation, in on-screen order app_1 to app_3;
        // showSummary fills them by usage index.
        appRows = new ArrayList<>();
        appRows.add((LinearLayout) rootView.findViewById(R.id.app_1));
        appRows.add((LinearLayout) rootView.findViewById(R.id.app_2));
        appRows.add((LinearLayout) rootView.findViewById(R.id.app_3));
        this.activity = this.getActivity();
        // Replays any series stored while the view did not exist, or null, which hides the view.
        this.showSummary(summarySeries);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.recent_apps,container,false);
        return this.rootView;
    }

    public void showSummary(final SummarySeries summarySeries){
        if(rootView == null){
            // Stored series is shown by onViewCreated.
            this.summarySeries = summarySeries;
            return;
        }
        final List<Usage> usages = summarySeries == null ? null : summarySeries.usages;
        boolean no_usage = usages == null || usages.isEmpty();
        SummaryMobileFragment smf = (SummaryMobileFragment)getParentFragment();
        // All rows are hidden first, so a shorter list than before leaves no stale rows visible.
        for(LinearLayout row : appRows){
            row.setVisibility(View.GONE);
        }
        // True for a null series, a null usage list or an empty one.
        if(no_usage){

            rootView.setVisibility(View.GONE);
            if(smf != null){
                rootView.setOnClickListener(null);
            }

        }else{

            rootView.setVisibility(View.VISIBLE);
            int index = 0;
            for(Usage usage : usages){

                // Usage i fills row i, so the list may hold at most three entries; a fourth makes
                // appRows.get throw.
                final LinearLayout row = appRows.get(index);
                final ImageView icon = row.findViewById(com.appsflyer.R.id.icon);
                final CustomTextView usageView = row.findViewById(R.id.usage);
                final CustomTextView unitsView = row.findViewById(R.id.usageUnits);

                row.setVisibility(View.VISIBLE);

                final String packageName = usage.getAppVersion().getApp().getPackageName();
                final Drawable appIcon = AppIconResolver.getAppIcon(activity, packageName);
                icon.setImageDrawable(appIcon);
                final long bytes = usage.getTotalUsage();
                // The formatted size must contain a space; for example a value of "1.5 MB" splits
                // into "1.5" for the number and "MB" for the unit, and without a space
                // usage_disp[1] throws.
                final String[] usage_disp = BinaryUnitType.byteCountToString(getActivity(),bytes).split(" ");
                usageView.setText(usage_disp[0]);
                unitsView.setText(usage_disp[1]);

                index++;
            }
            if(smf != null){
                // The click listener is set anew on each call with usages and cleared when there
                // are none.
                rootView.setOnClickListener(new SummaryMobileClickListener(smf));
            }
        }
    }
}
