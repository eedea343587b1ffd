/*
 * Row click listener that flips the rollover checkbox and then passes its new checked state to the
 * fragment's host.
 */
package app.dataplan.ui;

import android.view.View;

public final class RolloverClickListener implements View.OnClickListener {

    public final DataRolloverFragment fragment;

    public RolloverClickListener(final DataRolloverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.enableCheckBox.setChecked(!fragment.enableCheckBox.isChecked());
        fragment.host.setChecked(fragment.enableCheckBox.isChecked());
    }
}
