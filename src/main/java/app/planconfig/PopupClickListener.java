/*
 * Opens its PopupMenu when the attached view is clicked; showUnitMenu puts one on each unit
 * dropdown.
 */
package app.planconfig;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public final class PopupClickListener implements View.OnClickListener {

	public final PopupMenu menu;

	public PopupClickListener(PopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View v) {
		menu.show();
	}
}
