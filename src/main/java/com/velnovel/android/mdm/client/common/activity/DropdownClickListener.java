package com.velnovel.android.mdm.client.common.activity;

import android.view.View;

import androidx.appcompat.widget.o0_2;

/**
 * Holds the domestic unit popup; each click is forwarded to it.
 */
public final class DropdownClickListener implements View.OnClickListener {

    public final o0_2 popupMenu;

    public DropdownClickListener(o0_2 popup) {
        popupMenu = popup;
    }

    @Override
    public void onClick(View v) {
        popupMenu.a();
    }
}
