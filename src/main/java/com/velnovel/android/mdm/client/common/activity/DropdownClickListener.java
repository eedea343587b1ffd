/*
 * Click listener that shows the PopupMenu given at construction; DebugDataGenerationActivity
 * attaches it to the domestic data unit button.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public final class DropdownClickListener implements View.OnClickListener {

    public final PopupMenu popupMenu;

    public DropdownClickListener(PopupMenu popup) {
        popupMenu = popup;
    }

    @Override
    public void onClick(View v) {
        popupMenu.show();
    }
}
