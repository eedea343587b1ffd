/*
 * Inflates the apps list container, keeps its list view and no-usage text in fields, and hides
 * both; no adapter is attached here.
 */
package app.dataplan.ui;

import androidx.core.content.ContextCompat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velnovel.android.mdm.R;
import app.ui.planner.AppUsageAdapter;

public class AppsListFragment extends BaseSettingsFragment {

    @Nullable
    public View rootView;

    public LayoutInflater layoutInflater;
    @Nullable
    public ListView listView;
    public AppUsageAdapter adapter;

    public TextView noUsageView;

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        getResources();

        rootView = this.layoutInflater.inflate(R.layout.apps_list_container, container, false);
        listView = rootView.findViewById(R.id.list_view);
        LinearLayout rootContainer = rootView.findViewById(R.id.root);

        // no_usage is looked up inside the R.id.root LinearLayout, so it must be a descendant of
        // that container and not just of the inflated view.
        noUsageView = rootContainer.findViewById(R.id.no_usage);

        // The cache color hint is the background the ListView assumes while scrolling;
        // requireContext() throws if the fragment is not attached.
        listView.setCacheColorHint(ContextCompat.getColor(requireContext(), R.color.white));
        listView.setVisibility(View.GONE);
        noUsageView.setVisibility(View.GONE);

        return rootView;
    }

}
