/*
 * Click listener that, on any click, calls refresh on the given CustomAlarmsFragment's listener;
 * the clicked view is ignored.
 */
package app.dataplan.ui;

import android.view.View;

public final class AlarmsRowClickListener implements View.OnClickListener {
    public final CustomAlarmsFragment fragment;

    public AlarmsRowClickListener(CustomAlarmsFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.listener.refresh();
    }
}
