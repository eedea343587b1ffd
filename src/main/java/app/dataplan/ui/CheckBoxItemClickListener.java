/*
 * Item click listener for a ZeroRatedAppsFragment list: it finds the checkbox inside the tapped
 * row and passes it, with the row's adapter position, to the host's listener through bindCheckBox.
 */
package app.dataplan.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.appsflyer.R;

public final class CheckBoxItemClickListener implements AdapterView.OnItemClickListener {
    public final ZeroRatedAppsFragment host;

    public CheckBoxItemClickListener(ZeroRatedAppsFragment directListener) {
        super();
        this.host = directListener;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int adapterPosition, long id) {
        // Each row view must contain R.id.checkbox; otherwise cb is null when handed to
        // bindCheckBox.
        CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
        host.listener.bindCheckBox(adapterPosition, cb);
    }
}
