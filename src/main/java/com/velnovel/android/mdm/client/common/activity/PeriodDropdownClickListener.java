/*
 * Click listener that shows the PopupMenu given at construction; DebugDataGenerationActivity
 * attaches it to the period unit button with its days, weeks and months menu.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public final class PeriodDropdownClickListener implements View.OnClickListener {

    public final PopupMenu periodPopup;

    public PeriodDropdownClickListener(PopupMenu periodPopup) {
        this.periodPopup = periodPopup;
    }

    @Override
    public void onClick(View v) {
        periodPopup.show();
    }
}
