/*
 * Shows one checkbox row that turns data rollover on or off. onAttach takes the attaching context
 * as the CheckableItem host, onCreateView keeps the activity and inflater and inflates a vertical
 * container, and onViewCreated builds the row into that container. Clicks anywhere on the row go
 * to RolloverClickListener, which toggles the checkbox and passes the new state to the host.
 */
package app.dataplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;

import app.plan.view.CheckableItem;
import app.utils.RowViewFactory;

public class DataRolloverFragment extends BaseSettingsFragment {

    public FragmentActivity activity;
    public LayoutInflater inflater;
    public ViewGroup rootContainer;

    public CheckableItem host;

    public View rolloverRow;
    public CheckBox enableCheckBox;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Unchecked cast: attaching to a context that is not a CheckableItem throws
        // ClassCastException.
        host = (CheckableItem) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        getResources();
        this.inflater = inflater;

        rootContainer = (ViewGroup) inflater.inflate(R.layout.linear_layout_vertical, container, false);

        return rootContainer;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // root is looked up inside the container that onCreateView inflated and stored.
        LinearLayout rootLayout = (LinearLayout) rootContainer.findViewById(R.id.root);

        // Create the rollover checkbox row
        rolloverRow = RowViewFactory.inflateCheckboxRow(activity,
                R.string.DataRollover_Enable, R.string.DataRollover_Description, inflater);
        enableCheckBox = (CheckBox) rolloverRow.findViewById(com.appsflyer.R.id.checkbox);

        rootLayout.addView(rolloverRow);

        // The row, not the checkbox, takes the click, so the checkbox state is flipped in code.
        rolloverRow.setOnClickListener(new RolloverClickListener(this));
    }
}
