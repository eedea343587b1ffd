package com.velnovel.android.mdm.client.common.activity;

import android.view.View;

import androidx.appcompat.widget.o0_2;

/**
 * Holds the period unit popup; every click is forwarded to it.
 */
public final class PeriodDropdownClickListener implements View.OnClickListener {

    public final o0_2 periodPopup;

    public PeriodDropdownClickListener(o0_2 periodPopup) {
        this.periodPopup = periodPopup;
    }

    @Override
    public void onClick(View v) {
        periodPopup.a();
    }
}
