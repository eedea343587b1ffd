package com.velnovel.android.mdm.client.common.activity;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.chart.IntervalMenuBuilder;
import app.chart.IntervalMenuItemListener;

import com.velnovel.android.mdm.R;

/**
 * A MenuUsageActivity builds on top of the basics provided by {@link UsageViewBaseActivity} and
 * adds an options menu with a time menu button that opens a popup menu for choosing the interval.
 */
public class MenuUsageActivity extends UsageViewBaseActivity
{
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Option menu item used to change display period.
	 */
	public MenuItem timeMenuItem;
	
	/**
	 * Initial visibility of the time menu button, read by onCreateOptionsMenu.
	 */
	public final boolean timeMenuVisible = true;
	
	/**
	 * Initial enabled state of the time menu button.
	 */
	public final boolean timeMenuEnabled = true;

	/**
	 * Set by screens that offer the time menu; without it only the placeholder menu is shown.
	 */
	public boolean timeMenuAvailable;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The placeholder menu is used only when no time menu is available and the date range did
		// not change. Its single item is disabled.
		if (!timeMenuAvailable && !dateRangeChanged)
		{
			getMenuInflater().inflate(R.menu.empty_menu, menu);
			MenuItem mi = menu.findItem(R.id.empty_icon_button);
			mi.setEnabled(false);
		}
		else
		{
			getMenuInflater().inflate(R.menu.time_menu, menu);
		}
		
		// timeMenuItem is assigned only here, so it stays unset on screens without a time menu.
		if (timeMenuAvailable)
		{
			timeMenuItem = menu.findItem(R.id.time_menu_button);
			timeMenuItem.setVisible(timeMenuVisible);
			timeMenuItem.getActionView().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View v)
				{
					final View anchorView = findViewById(R.id.time_menu_button);
					
					IntervalMenuBuilder planSelector = getPlanSelector();
					// Rebuild the popup menu when the anchor changed
					if (planSelector.anchorView != anchorView)
					{
						planSelector.anchorView = anchorView;
						planSelector.popupMenu = new PopupMenu(planSelector.context, anchorView, Gravity.NO_GRAVITY,
								android.R.attr.popupMenuStyle, R.style.Mdm_PopupMenu);
						planSelector.popupMenu.setOnMenuItemClickListener(new IntervalMenuItemListener(planSelector));
						planSelector.populateMenu();
					}
					planSelector.popupMenu.show();
				}
			});
			
			if (timeMenuEnabled)
			{
				timeMenuItem.setEnabled(true);
			}
			else if (timeMenuItem != null)
			{
				timeMenuItem.setIcon(null);
				timeMenuItem.setEnabled(false);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
}
