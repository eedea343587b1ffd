package com.velnovel.android.mdm.client.common.activity;

import android.view.View;

import androidx.appcompat.widget.o0_2;

/**
 * Holds the roaming unit popup; each click is forwarded to it.
 */
public final class RoamingDropdownClickListener implements View.OnClickListener {

    public final o0_2 popupMenu;

    public RoamingDropdownClickListener(o0_2 popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    public void onClick(View v) {
        popupMenu.a();
    }
}
