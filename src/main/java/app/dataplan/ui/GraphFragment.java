/*
 * Shows a bar chart: onCreateView inflates the graph layout and keeps it in graphView, then
 * onViewCreated finds its ImageView and sets a new BarChartDrawable, built from the host activity,
 * as its image.
 */
package app.dataplan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.chart.BarChartDrawable;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.GraphActivity;

public class GraphFragment extends BaseFragment {

    public View graphView;
    public BarChartDrawable graphController;

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView graph = graphView.findViewById(R.id.graph);
        // The host activity must be a GraphActivity or this cast throws; graphController is
        // replaced on every view creation.
        graphController = new BarChartDrawable((GraphActivity) getActivity());
        graph.setImageDrawable(graphController);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        graphView = inflater.inflate(R.layout.graph, container, false);
        return graphView;
    }
}
