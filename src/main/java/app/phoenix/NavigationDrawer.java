/*
 * Builds a left navigation drawer and toolbar inside a given activity and keeps the drawer menu in
 * step with device state. The constructor inflates the toolbar into its container, wires the
 * drawer icon to DrawerIconClickListener, fills a DrawerAdapter with PlanInfo entries, and locks
 * the drawer closed until setDrawerEnabled unlocks it. navigateTo closes the drawer and, after a
 * short delay, starts the chosen activity with an extra that the next NavigationDrawer passes to
 * its adapter. refreshMenu re-reads the battery whitelist state and usage access to update the
 * badge, the Apps entry and the whitelist entry's place.
 */
package app.phoenix;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hibernation.Logger;
import app.injection.ActivityType;
import app.plan.view.PlanConfigBatchCreator;
import app.ui.planner.DrawerAdapter;
import app.utils.UsageAccessUtil;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;


import java.util.ArrayList;
import java.util.List;


import usage.model.PlanInfo;

public final class NavigationDrawer implements PlanConfigBatchCreator {

	/**
	 * Kept as one instance so refreshMenu can find, remove and re-insert it in the adapter list.
	 */
	public final PlanInfo      batteryWhitelistItem;
	public        DrawerAdapter menuAdapter;

	/**
	 * The title text view of the toolbar
	 */
	public TextView       mToolbarTitle;
	public  ViewGroup     toolbarContainer;
	public  Toolbar       mToolbar;
	public  DrawerLayout  drawerLayout;
	public  ViewGroup     drawerPanel;
	public  DrawerToggle  drawerToggle;
	public  ViewGroup     drawerIconContainer;
	/**
	 * Kept so its position can be changed later when usage access availability changes.
	 */
	public  PlanInfo      appsItem;
	public final AppCompatActivity activity;

	/**
	 * The activity must already contain the drawer layout, drawer panel, toolbar container and
	 * drawer list views, since their lookups are used without null checks.
	 */
	public NavigationDrawer(AppCompatActivity activity, final int titleRes) {
		this(activity, titleRes, R.layout.toolbar);
	}

	public NavigationDrawer(AppCompatActivity activity, final int titleRes, final int layoutResource) {
		super();
		this.batteryWhitelistItem = new PlanInfo(2, ActivityType.BatterySamsungWhitelist);
		this.activity = activity;
		// Find our drawer view
		this.drawerLayout = activity.findViewById(R.id.drawer_layout);
		// Find the drawer panel
		this.drawerPanel = activity.findViewById(R.id.linear_layout_left_drawer);
		final Drawable drawerBackground = AppCompatResources.getDrawable(this.drawerLayout.getContext(), R.drawable.shape_gradient_black_drawer);
		// Apply the gradient drawable to the drawer layout
		this.drawerLayout.setDrawerShadow(drawerBackground, GravityCompat.START);
		this.drawerLayout.setScrimColor(ContextCompat.getColor(activity, R.color.semi_transparent_black_30));

		// Setup drawer toggle
		this.drawerToggle = new DrawerToggle(this, activity, this.drawerLayout);

		this.toolbarContainer = activity.findViewById(R.id.toolbar_container);
		final ViewGroup toolbarContainer = this.toolbarContainer;
		// Inflated without a parent and then added to the container, so the toolbar view is
		// attached exactly once.
		final View toolbarView = activity.getLayoutInflater().inflate(layoutResource, null);
		toolbarContainer.addView(toolbarView);

		this.mToolbar = this.toolbarContainer.findViewById(R.id.toolbar);

		// Set icon container click listener
		this.drawerIconContainer = this.toolbarContainer.findViewById(R.id.drawer_icon_container);
		this.drawerIconContainer.setClickable(true);
		this.drawerIconContainer.setOnClickListener(new DrawerIconClickListener(this));

		// Set drawer toggle image character
		final TextView drawerIcon = this.toolbarContainer.findViewById(R.id.drawer_icon);
		this.mToolbarTitle = this.toolbarContainer.findViewById(R.id.toolbar_title);
		// A titleRes of 0 or below leaves whatever title text the toolbar layout already has.
		if (titleRes > 0) {
			this.mToolbarTitle.setText(titleRes);
		}
		drawerIcon.setText(activity.getString(R.string.ic_android_menu));

		// Set toolbar
		activity.setSupportActionBar(this.mToolbar);

		ViewCompat.setOnApplyWindowInsetsListener(this.toolbarContainer, new Logger());

		ArrayList<PlanInfo> items = new ArrayList<>();
		// Both literal comparisons evaluate to false, so only the application's debuggable flag
		// decides whether the Debug entry appears.
		final boolean isDebuggable =
				(0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
						|| "production".toLowerCase().contains("integration".toLowerCase())
						|| "production".toLowerCase().contains("staging".toLowerCase());

		// Whitelist state 3 puts the whitelist entry first in the menu; the same test drives the
		// badge below and refreshMenu.
		if (BatteryOptimizer.getWhitelistStateDetailed(activity) == 3) {
			items.add(this.batteryWhitelistItem);
		}

		if (isDebuggable) {
			items.add(new PlanInfo("DEBUG", activity.getString(R.string.ic_about), ActivityType.Debug));
		}

		items.add(
				new PlanInfo(activity.getString(R.string.Title_Summary),
						activity.getString(R.string.ic_home),
						ActivityType.Summary));
		items.add(
				new PlanInfo(activity.getString(R.string.Title_History),
						activity.getString(R.string.ic_history),
						ActivityType.Graph));
		// The assignment inside add keeps a reference to the Apps entry for the position updates
		// below and in refreshMenu.
		items.add(
				this.appsItem = new PlanInfo(activity.getString(R.string.Title_Apps),
						activity.getString(R.string.ic_apps),
						ActivityType.Apps,
						false));
		items.add(
				new PlanInfo(activity.getString(R.string.Title_MyPlans),
						activity.getString(R.string.ic_sim),
						ActivityType.Plan,
						true));
		items.add(
				new PlanInfo(activity.getString(R.string.Title_MyAlarms),
						activity.getString(R.string.ic_alarms),
						ActivityType.AlarmsOnly,
						true));

		items.add(
				new PlanInfo(activity.getString(R.string.Title_Settings_Camel),
						activity.getString(R.string.ic_settings),
						ActivityType.Settings));
		items.add(
				new PlanInfo(activity.getString(R.string.Title_About),
						activity.getString(R.string.ic_about),
						ActivityType.About));
		items.add(new PlanInfo(3));
		items.add(new PlanInfo(1));

		RecyclerView recycler = activity.findViewById(R.id.list_view_left_drawer);
		// The adapter receives the drawer id extra that navigateTo puts on its intent; it is null
		// when the activity was started without that extra.
		this.menuAdapter = new DrawerAdapter(
				activity, items,
				this, activity.getIntent().getStringExtra("activity_drawer_id"));

		recycler.setItemAnimator(new DefaultItemAnimator());
		recycler.setLayoutManager(new LinearLayoutManager(activity));
		recycler.setAdapter(this.menuAdapter);
		ViewCompat.setOnApplyWindowInsetsListener(recycler, new Logger());

		// Starts locked closed, so the user cannot swipe the drawer open until
		// setDrawerEnabled(true) is called.
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, this.drawerPanel);

		// Badge visibility
		this.toolbarContainer.findViewById(R.id.drawer_icon_badge)
				.setVisibility(BatteryOptimizer.getWhitelistStateDetailed(activity) != 3 ? View.GONE : View.VISIBLE);

		// When usage access is available, the Apps entry gets position 1, otherwise 0; the adapter
		// then rebinds every row.
		final boolean usageEnabled = UsageAccessUtil.isUsageAccessSettingAvailable(activity);
		if (this.menuAdapter != null) {
			if (this.appsItem != null) {
				this.appsItem.position = usageEnabled ? 1 : 0;
			}
			this.menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Switches the panel between unlocked and locked closed, the mode the constructor starts in.
	 */
	public void setDrawerEnabled(boolean enabled) {
		if (enabled) {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, this.drawerPanel);
		} else {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					this.drawerPanel);
		}
	}

	/**
	 * Closes the drawer first and waits 150 ms before switching screens, which gives the close
	 * animation time to run. The Handler binds to the calling thread's looper, so this must be
	 * called from a thread that has one, such as the main thread.
	 */
	public void navigateTo(final ActivityType type) {
		this.drawerLayout.closeDrawer(this.drawerPanel);
		this.drawerLayout.setFocusable(false);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				final String currentActivityClassName =
						activity.getClass().getName();

				// No activity is started when the current activity's class name already matches
				// the target, so picking the current screen only closes the drawer.
				if (!currentActivityClassName.equals(type.getActivity())) {
					Intent i = new Intent(activity,
							type.getMdMClass());
					// The next NavigationDrawer's constructor reads this extra and hands it to its
					// DrawerAdapter.
					i.putExtra("activity_drawer_id", type.getAnalyticsScreenName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear activities above the target
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(i);
				}
			}
		}, 150);
	}

	/**
	 * Recomputes everything from the current state rather than toggling, so it can be called any
	 * number of times.
	 */
	public void refreshMenu() {
		// Badge visibility
		final View badge = this.toolbarContainer.findViewById(R.id.drawer_icon_badge);
		badge.setVisibility(BatteryOptimizer.getWhitelistStateDetailed(activity) == 3 ? View.VISIBLE : View.GONE);

		final boolean usageEnabled = UsageAccessUtil.isUsageAccessSettingAvailable(activity);
		if (this.menuAdapter != null) {
			if (this.appsItem != null) {
				this.appsItem.position = usageEnabled ? 1 : 0;
			}
			this.menuAdapter.notifyDataSetChanged();
		}

		// Removing before inserting at index 0 keeps a single copy of the whitelist entry and
		// moves it to the top, even if it was already present elsewhere.
		if (BatteryOptimizer.getWhitelistStateDetailed(activity) == 3) {
			List<PlanInfo> list = this.menuAdapter.items;
			// With an empty list the entry is not inserted.
			if (list.size() > 0) {
				list.remove(this.batteryWhitelistItem);
				list.add(0, this.batteryWhitelistItem);
				this.menuAdapter.notifyDataSetChanged();
			}
		} else {
			// Removing an entry that is not in the list leaves the list unchanged.
			this.menuAdapter.items.remove(this.batteryWhitelistItem);
			this.menuAdapter.notifyDataSetChanged();
		}
	}

}
