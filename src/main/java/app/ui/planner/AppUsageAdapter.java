/*
 * Binds per-app usage statistics to rows of a list that cannot be clicked. Each row shows an app
 * icon, its name, the amount used, its share of a grand total, and three overlaid progress bars
 * for roaming, mobile and wifi usage. getView reuses the holder stored in a row's tag. When
 * headers are on, it shows a free-usage header at position 0, with an optional edit icon that
 * calls the listener, and a second header at regularHeaderPosition. Resolved icons are cached by
 * package name. Bar lengths come from usagePercent against totalUsage, while the text percentage
 * is measured against grandTotal.
 */
package app.ui.planner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.utils.AppIconResolver;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.IUsageStat;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import java.util.ArrayList;
import java.util.Locale;

public final class AppUsageAdapter extends ArrayAdapter<IUsageStat> {
	public final Context context;
	public final Resources resources;
	/**
	 * Keyed by package name. Because sizeOf is not overridden, the 512 * 1024 limit counts
	 * entries, not bytes.
	 */
	public final LruCache<String, Drawable> iconCache;
	/**
	 * Denominator for the text percentage, whereas totalUsage is the denominator for the bar
	 * progress.
	 */
	public long grandTotal;
	public long totalUsage;
	public boolean hasHeaders, freeUsageLinkHidden;
	public int regularHeaderPosition;
	public final FreeUsageListener listener;

	public AppUsageAdapter(FragmentActivity itemContext, FreeUsageListener listener, ArrayList<IUsageStat> items, long grandTotal, long totalUsage, int regularHeaderPosition, boolean freeUsageLinkHidden) {
		super(itemContext, R.layout.app_list_row, items);
		this.freeUsageLinkHidden = freeUsageLinkHidden;
		// A value of 0 or less turns off both headers, including the one at position 0. hasHeaders
		// then stays false and regularHeaderPosition keeps its default of 0.
		if (regularHeaderPosition > 0) {
			this.hasHeaders = true;
			this.regularHeaderPosition = regularHeaderPosition;
		}
		this.totalUsage = totalUsage;
		this.grandTotal = grandTotal;
		this.context = itemContext;
		this.resources = itemContext.getResources();
		this.listener = listener;
		this.iconCache = new LruCache<>(512 * 1024);
	}

	public interface FreeUsageListener {
		void onFreeUsageClick();
	}

	public final class UsageViewHolder {
		public final ImageView icon;
		public final TextView appName;
		public final TextView amountUsed;
		public final TextView percentUsed;
		public final FrameLayout progressBackground;
		public final ProgressBar mobileProgress;
		public final ProgressBar wifiProgress;
		public final ProgressBar roamingProgress;
		public final TextView headerText;
		public final ViewGroup headerContainer;
		public final View editIcon;

		public UsageViewHolder(View view) {
			this.editIcon = view.findViewById(R.id.edit_icon);
			this.headerText = view.findViewById(R.id.header_text_view);
			this.headerContainer = view.findViewById(R.id.header_text_view_container);
			this.icon = view.findViewById(com.appsflyer.R.id.icon);
			this.appName = view.findViewById(R.id.app_name);
			this.amountUsed = view.findViewById(R.id.amount_used);
			this.percentUsed = view.findViewById(R.id.percent_used);
			this.progressBackground = view.findViewById(R.id.progress_bar_background);
			this.mobileProgress = view.findViewById(R.id.progress_bar_mobile);
			this.wifiProgress = view.findViewById(R.id.progress_bar_wifi);
			this.roamingProgress = view.findViewById(R.id.progress_bar_roaming);
		}
	}

	/**
	 * Rounds the item's usage of one type to a whole percent of totalUsage, but any non-zero usage
	 * shows as at least 1. For example, usage 3 of 1000 gives 0.3, which rounds to 0 and is raised
	 * to 1, while usage 0 stays 0.
	 */
	public static double usagePercent(IUsageStat item, long totalUsage, PlanModeTypeEnum usageType) {
		double acutalUsage = item.getUsage(usageType);
		return Math.max(acutalUsage == 0 ? 0 : 1, Math.round(100 * acutalUsage / totalUsage));
	}

	@SuppressLint("SetTextI18n")
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View viewItem = convertView;
		UsageViewHolder holder;
		// A recycled view is reused only when its tag is this adapter's holder; otherwise a fresh
		// row is inflated and tagged.
		if (viewItem == null || !(viewItem.getTag() instanceof UsageViewHolder)) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			viewItem = inflater.inflate(R.layout.app_list_row, parent, false);
			holder = new UsageViewHolder(viewItem);
			viewItem.setTag(holder);
		} else {
			holder = (AppUsageAdapter.UsageViewHolder) viewItem.getTag();
		}
		IUsageStat item = getItem(position);
		if (item != null) {
			// Hidden first because a recycled row may have shown a header at its earlier position.
			holder.headerContainer.setVisibility(View.GONE);
			if (hasHeaders) {
				if (position == 0) {
					holder.headerText.setText(resources.getString(R.string.FreeUsage));
					holder.headerContainer.setVisibility(View.VISIBLE);
					if (freeUsageLinkHidden) {
						holder.editIcon.setVisibility(View.GONE);
					} else {
						holder.editIcon.setVisibility(View.VISIBLE);
						// The edit icon always delegates to the listener and does nothing when the
						// listener is null.
						holder.editIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.onFreeUsageClick();
								}
							}
						});
					}
				} else if (position == regularHeaderPosition) {
					holder.headerText.setText(resources.getString(R.string.RegularUseApps));
					// Hidden explicitly because this row may be a recycled position-0 row whose
					// edit icon was visible.
					holder.editIcon.setVisibility(View.GONE);
					holder.headerContainer.setVisibility(View.VISIBLE);
				}
			}
			String packageName = item.getApp().getPackageName();
			Drawable icon = iconCache.get(packageName);
			// On a cache miss the icon is resolved once and stored, so later binds for the same
			// package skip AppIconResolver.
			if (icon == null) {
				icon = AppIconResolver.getAppIcon(context, packageName);
				iconCache.put(packageName, icon);
			}
			holder.icon.setImageDrawable(icon);
			// The bars are cumulative, so overlaid they read as stacked segments. For roaming 10,
			// mobile 25 and wifi 40, the roaming bar is 10, the mobile bar 35 and the wifi bar 75.
			int roamingProgress = (int) AppUsageAdapter.usagePercent(item, totalUsage, PlanModeTypeEnum.Roaming);
			holder.roamingProgress.setProgress(roamingProgress);
			int mobileProgress = roamingProgress + (int) AppUsageAdapter.usagePercent(item, totalUsage, PlanModeTypeEnum.Mobile);
			holder.mobileProgress.setProgress(mobileProgress);
			holder.wifiProgress.setProgress(mobileProgress + (int) AppUsageAdapter.usagePercent(item, totalUsage, PlanModeTypeEnum.Wifi));
			String appName = item.getApp().getDisplayName();
			holder.appName.setText(appName);
			// "%.0f" rounds to a whole number, so any share under 0.5 formats as "0" and is shown
			// as "< 1". For example, 0.4 becomes "< 1" and 0.6 becomes "1".
			double percentage = item.getTotalUsage() * 100.00 / grandTotal;
			String formatedValue = String.format(Locale.CANADA, "%.0f", percentage);
			if (Integer.parseInt(formatedValue) < 1) {
				formatedValue = "< 1";
			}
			String amountUsedStr = BinaryUnitType.byteCountToString(context, item.getTotalUsage());
			holder.amountUsed.setText(amountUsedStr);
			String percentUsedStr = " - " + formatedValue + "%";
			holder.percentUsed.setText(percentUsedStr);
			// Clips the bars drawn inside this background to the background's outline.
			holder.progressBackground.setClipToOutline(true);
		}
		// Rows are disabled here and through isEnabled and areAllItemsEnabled, so only the edit
		// icon reacts to taps.
		viewItem.setEnabled(false);
		return viewItem;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
}
