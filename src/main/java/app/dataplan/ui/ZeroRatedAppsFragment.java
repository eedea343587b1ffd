/*
 * Inflates the zero-rated apps page with its list view hidden (GONE) and keeps the host as a
 * CheckBoxRowsView listener.
 */
package app.dataplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

import app.plan.view.CheckBoxRowsView;
import androidx.core.content.ContextCompat;

public class ZeroRatedAppsFragment extends BaseFragment
{
    public CheckBoxRowsView listener;
    public ListView listView;

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // Unchecked cast: attachment fails with ClassCastException if the host does not implement
        // CheckBoxRowsView.
        listener = (CheckBoxRowsView) context;

    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.zero_rate_app, container, false);
        listView = rootView.findViewById(R.id.list_view);
        // A white cache color hint lets the list draw its scrolling cache against a white
        // background.
        listView.setCacheColorHint(
                ContextCompat.getColor(requireContext(), R.color.white));
        listView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
