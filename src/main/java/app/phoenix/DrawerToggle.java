/*
 * Extends the app-compat drawer toggle so that opening the drawer hides the soft keyboard, and
 * opening or closing it asks the activity to rebuild its options menu.
 */
package app.phoenix;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import app.utils.ViewUtils;

public final class DrawerToggle extends ActionBarDrawerToggle {

	public final NavigationDrawer navigation;

	public DrawerToggle(NavigationDrawer navigationDrawer, Activity activity, DrawerLayout drawerLayout) {
		super(activity, drawerLayout, 0, 0);
		this.navigation = navigationDrawer;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		ViewUtils.hideKeyboard(this.navigation.activity);
		// Invalidating makes the activity prepare its menu again for the new drawer state.
		this.navigation.activity.invalidateOptionsMenu();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		this.navigation.activity.invalidateOptionsMenu();
	}

}
