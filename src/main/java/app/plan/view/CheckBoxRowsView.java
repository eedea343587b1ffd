/*
 * Declares a list of zero-rated app entries and the binding of a CheckBox to a row position.
 */
package app.plan.view;

import android.widget.CheckBox;

import java.util.List;

import usage.model.ZeroRatedAppEntry;

public interface CheckBoxRowsView {
    List<ZeroRatedAppEntry> getRows();

    void bindCheckBox(int position, CheckBox checkBox);
}
