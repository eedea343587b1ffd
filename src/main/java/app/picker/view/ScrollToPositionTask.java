/*
 * Runnable that, when run, calls setSelectionFromTop on the e_2 list with the stored position and
 * pixel offset, then requests layout; all three values are fixed at construction.
 */
package app.picker.view;

import com.wdullaer.materialdatetimepicker.date.e_2;

public final class ScrollToPositionTask implements Runnable {
    public final int position;
    public final int offset;
    public final e_2 listView;

    @Override
    public final void run() {
        listView.setSelectionFromTop(position, offset);
        listView.requestLayout();
    }

    public ScrollToPositionTask(e_2 listView, int position, int offset) {
        this.listView = listView;
        this.position = position;
        this.offset = offset;
    }
}
