/*
 * Click listener that shows the PopupMenu it was built with; showUnitMenu attaches one to each
 * dropdown button.
 */
package app.planconfig;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public final class PopupMenuClickListener implements View.OnClickListener {

    public final PopupMenu popupMenu;

    public PopupMenuClickListener(PopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    public final void onClick(View view) {
        this.popupMenu.show();
    }
}
