/*
 * Toggles the navigation drawer panel when the toolbar's drawer icon is tapped, using the
 * DrawerLayout and panel held by the shared NavigationDrawer.
 */
package app.phoenix;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerIconClickListener implements View.OnClickListener {

	public final NavigationDrawer navigation;

	/**
	 * Holds the owner so the click handler can reach its layout and panel.
	 */
	public DrawerIconClickListener(NavigationDrawer navigationDrawer) {
		this.navigation = navigationDrawer;
	}

	@Override
	public void onClick(final View v) {

		NavigationDrawer parent = this.navigation;
		// The result picks between closing and opening the same panel.
		final boolean open = parent.drawerLayout.isDrawerOpen(parent.drawerPanel);

		if (open) {
			parent.drawerLayout.closeDrawer(parent.drawerPanel);
		} else {
			parent.drawerLayout.openDrawer(parent.drawerPanel);
		}
	}
}
