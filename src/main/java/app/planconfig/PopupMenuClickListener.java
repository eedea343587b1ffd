package app.planconfig;

import android.view.View;

import androidx.appcompat.widget.o0_2;

/**
 * Forwards every tap on a dropdown button to the single menu built in showUnitMenu.
 */
public final class PopupMenuClickListener implements View.OnClickListener {

    public final o0_2 popupMenu;

    public PopupMenuClickListener(o0_2 popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    public final void onClick(View view) {
        this.popupMenu.a();
    }
}
