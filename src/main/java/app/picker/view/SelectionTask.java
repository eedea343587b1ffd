/*
 * Runnable holding a DayPickerView and a position; running it calls setSelection with that
 * position, so the selection can be queued and applied later.
 */
package app.picker.view;

import com.wdullaer.materialdatetimepicker.date.DayPickerView;

public final class SelectionTask implements Runnable {
    public final DayPickerView dayPickerView;
    public final int position;

    public SelectionTask(DayPickerView dayPickerView, int position){
        this.dayPickerView = dayPickerView;
        this.position = position;
    }

    @Override
    public final void run() {
        dayPickerView.setSelection(position);
    }
}
