/*
 * Click listener that shows the PopupMenu given at construction; DebugDataGenerationActivity
 * attaches it to the roaming data unit button with its MB and GB menu.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public final class RoamingDropdownClickListener implements View.OnClickListener {

    public final PopupMenu popupMenu;

    public RoamingDropdownClickListener(PopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    public void onClick(View v) {
        popupMenu.show();
    }
}
