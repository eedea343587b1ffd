/*
 * Feeds a RecyclerView drawer from PlanInfo entries, using each entry's uid as its view type. The
 * uid selects a share row, an alert row or a dark-mode row, and any other uid gets a regular
 * navigation row. All holders extend DrawerViewHolder, whose bind shows the divider only for
 * primary entries. The navigation, share and dark-mode holders call that bind before their own.
 * Navigation and alert clicks and the share button cast navigationListener to NavigationDrawer,
 * either to navigate or to reach its activity. The dark-mode switch saves the chosen night mode,
 * applies it and recreates the activity.
 */
package app.ui.planner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.phoenix.NavigationDrawer;
import app.plan.view.PlanConfigBatchCreator;

import com.velnovel.android.mdm.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import usage.model.PlanInfo;

public final class DrawerAdapter extends RecyclerView.Adapter {
	public final List<PlanInfo> items;
	public final PlanConfigBatchCreator navigationListener;
	/**
	 * Created lazily by getInflater and reused for every row.
	 */
	public LayoutInflater inflater;
	public String analyticsScreenName;
	public final Context context;
	/**
	 * Loaded once in the constructor and shared by all navigation rows that show a badge.
	 */
	public final Drawable warningBadge, greenBadge;

	//App Drawer Item Types
	static final int AUTOMATED_PLANS_ITEM = 1;
	/**
	 * Compared against PlanInfo.uid in getItemViewType and onCreateViewHolder.
	 */
	static final int ALERT_ITEM = 2;
	static final int DARK_MODE_ITEM = 3;

	public DrawerAdapter(Context context, ArrayList<PlanInfo> items, PlanConfigBatchCreator clickListener, String currentAnalyticsScreenName) {
		this.navigationListener = clickListener;
		this.context = context;
		this.items = items;
		this.analyticsScreenName = currentAnalyticsScreenName;
		for (PlanInfo item : items) {
			item.planType.getAnalyticsScreenName().equals(currentAnalyticsScreenName);
		}

		warningBadge = ContextCompat.getDrawable(context, R.drawable._light_warning_badge_circle_outlined);
		greenBadge = ContextCompat.getDrawable(context, R.drawable._light_badge_circle_green_outlined);
	}

	/**
	 * Creates the inflater from context on first use and returns the same one afterwards.
	 */
	public LayoutInflater getInflater() {
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		return inflater;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder holder;
		View view;
		switch (viewType) {
			case DrawerAdapter.AUTOMATED_PLANS_ITEM:
				view = getInflater().inflate(R.layout.drawer_list_item_share, viewGroup, false);
				holder = new ShareViewHolder(view);
				break;
			case ALERT_ITEM:
				view = getInflater().inflate(R.layout.drawer_list_item_alert, viewGroup, false);
				holder = new AlertViewHolder(view);
				break;
			case DARK_MODE_ITEM:
				view = getInflater().inflate(R.layout.drawer_list_item_dark_mode, viewGroup, false);
				holder = new DarkModeViewHolder(view);
				break;
			// Any uid other than 1, 2 or 3, including 0, falls back to a regular navigation row.
			default:
				view = getInflater().inflate(R.layout.drawer_list_item, viewGroup, false);
				holder = new NavItemViewHolder(view);
				break;
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// The uid doubles as the view type, so a special row exists only when its uid equals one
		// of the constants.
		return items.get(position).uid;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((DrawerViewHolder) holder).bind(items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class DrawerViewHolder extends RecyclerView.ViewHolder {
		public final View rootView;
		public final View divider;

		public DrawerViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
			this.divider = rootView.findViewById(R.id.divider);
		}

		public void bind(final PlanInfo item) {
			int visibility;
			visibility = item.isPrimary ? View.VISIBLE : View.GONE;
			divider.setVisibility(visibility);
		}
	}

	public final class NavItemViewHolder extends DrawerViewHolder {
		public final TextView title;
		public final TextView icon;
		public final View badge;
		public final TextView newBadge;

		public NavItemViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.nav_item_title);
			icon = itemView.findViewById(R.id.nav_item_icon);
			badge = itemView.findViewById(R.id.nav_item_badge);
			newBadge = itemView.findViewById(R.id.new_feature_badge);
		}

		@Override
		public void bind(final PlanInfo item) {
			super.bind(item);
			title.setText(item.name);
			icon.setText(item.groupName);
			// position selects the badge: 1 shows the warning badge, 2 the green one, and any
			// other value hides it. Hiding it matters because holders are recycled.
			switch (item.position) {
				case 1:
					badge.setBackground(warningBadge);
					badge.setVisibility(View.VISIBLE);
					break;
				case 2:
					badge.setBackground(greenBadge);
					badge.setVisibility(View.VISIBLE);
					break;
				default:
					badge.setVisibility(View.GONE);
					break;
			}
			// The "New" label is shown only for entries whose expanded flag is true.
			newBadge.setVisibility(!item.expanded ? View.GONE : View.VISIBLE);
			newBadge.setText(context.getResources().getString(R.string.New));
			// The cast requires navigationListener to be a NavigationDrawer; otherwise the click
			// throws ClassCastException.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((NavigationDrawer) navigationListener).navigateTo(item.planType);
				}
			});
		}
	}

	public final class ShareViewHolder extends DrawerViewHolder {
		public final View shareButton;

		public ShareViewHolder(View itemView) {
			super(itemView);
			shareButton = itemView.findViewById(R.id.BtnShareApp);
		}

		@Override
		public void bind(PlanInfo item) {
			super.bind(item);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NavigationDrawer drawer = (NavigationDrawer) navigationListener;
					// Builds a plain-text share intent with the app title as subject and the share
					// message as body, then starts it from the drawer's activity.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					AppCompatActivity activity = drawer.activity;
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.AppTitle));
					intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.Share_Message));
					activity.startActivity(intent);
				}
			});
		}
	}

	public final class DarkModeViewHolder extends DrawerViewHolder {
		public final SwitchCompat darkModeSwitch;

		public DarkModeViewHolder(View view) {
			super(view);
			darkModeSwitch = view.findViewById(R.id.dark_mode_switch);
		}

		@Override
		public void bind(final PlanInfo item) {
			super.bind(item);
			// The switch is checked only when the stored value equals MODE_NIGHT_YES, so any other
			// stored value shows as unchecked.
			SharedPreferences preferences = itemView.getContext().getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
			int storedTheme = preferences.getInt("ThemeDarkModeIndex", 1); // defaults to light mode
			darkModeSwitch.setChecked(storedTheme == AppCompatDelegate.MODE_NIGHT_YES);
			darkModeSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Saves the choice with apply, which writes asynchronously, and sets it as the
					// default night mode. The activity is then recreated so the new theme takes
					// effect, which requires the row's context to be an Activity.
					int newThemeIndex = isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
					preferences.edit().putInt("ThemeDarkModeIndex", newThemeIndex).apply();
					darkModeSwitch.setChecked(newThemeIndex == AppCompatDelegate.MODE_NIGHT_YES);
					AppCompatDelegate.setDefaultNightMode(newThemeIndex);
					((Activity) itemView.getContext()).recreate();
				}
			});
		}
	}

	public final class AlertViewHolder extends DrawerViewHolder {
		public AlertViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Unlike the other rows, this bind skips the base bind, so the divider keeps the
		 * visibility its layout gives it.
		 */
		@Override
		public void bind(PlanInfo item) {
			final PlanInfo selectedItem = item;
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((NavigationDrawer) navigationListener).navigateTo(selectedItem.planType);
				}
			});
		}
	}
}
