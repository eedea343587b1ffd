package app.phoenix;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

import app.utils.ViewUtils;

public final class DrawerToggle extends androidx.appcompat.app.a_2 {

	public final NavigationDrawer navigation;

	public DrawerToggle(NavigationDrawer navigationDrawer, Activity activity, DrawerLayout drawerLayout) {
		super(activity, drawerLayout);
		this.navigation = navigationDrawer;
	}

	@Override
	public void a() {
		// Hides the keyboard before rebuilding the options menu.
		ViewUtils.hideKeyboard(this.navigation.activity);
		this.navigation.activity.invalidateOptionsMenu();
	}

	@Override
	public void d() {
		// Only rebuilds the options menu; the keyboard is left as it is.
		this.navigation.activity.invalidateOptionsMenu();
	}

}
