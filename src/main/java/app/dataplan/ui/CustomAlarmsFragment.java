/*
 * Extends the alarms base screen with one text row titled with the set-custom-alarms string. The
 * row is appended to the root layout inside the inherited rootView, using the inherited activity
 * resources and inflater.
 */
package app.dataplan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

import app.utils.RowViewFactory;

public class CustomAlarmsFragment extends AlarmsBaseFragment {
    public View customAlarmRow;
    public LinearLayout rootLayout;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the root layout for building rows
        this.rootLayout = (LinearLayout) this.rootView.findViewById(R.id.root);

        // add the custom alarms row
        customAlarmRow = RowViewFactory.inflateRow(activity.getResources().getString(R.string.AlarmsScreen_Title_SetCustomAlarms),
                "", R.layout.row_text, this.inflater);
        this.rootLayout.addView(customAlarmRow);
        // The root view is made visible only after the row has been attached.
        this.rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Overrides initViews with no action; all row setup happens in onViewCreated.
     */
    @Override
    public void initViews() {

    }
}
