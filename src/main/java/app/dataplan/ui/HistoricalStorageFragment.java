/*
 * Lets the user choose how long usage history and hourly usage data are kept, through two dropdown
 * rows backed by popup menus. onCreateView builds the rows and keeps them invisible until
 * initDropdowns labels each button with the host's current interval, builds the menus and shows
 * the container. Menu items use the option's string resource id as item id and title, and the
 * group id tells onMenuItemClick which row was used; intervalFromOption turns the id back into an
 * interval for the host. Item id Integer.MAX_VALUE stands for the host's own interval when it
 * matches no preset.
 */
package app.dataplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.IcomoonIconButton;
import com.velnovel.android.mdm.service.entities.HistoricalUsageInterval;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;

import app.plan.view.HistoricalUsageView;
import app.utils.RowViewFactory;

public class HistoricalStorageFragment extends BaseSettingsFragment implements PopupMenu.OnMenuItemClickListener {
    public HistoricalUsageView host;
    public FragmentActivity activity;
    public LayoutInflater inflater;


    public View container;
    public LinearLayout rootLayout;

    public View titleRow;
    public View dataLimitRow;
    public View hourlyLimitRow;
    public IcomoonIconButton dataLimitDropdown;
    public IcomoonIconButton hourlyLimitDropdown;
    // Labels for the current values of each dropdown when they were created
    public String dataLimitLabel;
    public String hourlyLabel;

    /**
     * Interval reported by the host in initDropdowns; drives the custom hourly entry and is
     * returned for the custom item id.
     */
    public HistoricalUsageInterval selectedInterval;

    /**
     * Listed from shortest to longest; the custom-entry search in initDropdowns relies on that
     * order in the hourly list.
     */
    public final int[] dataLimitOptions = {
            R.string.HistoricalDataStorage_Data_Limit_1_Month,
            R.string.HistoricalDataStorage_Data_Limit_3_Months,
            R.string.HistoricalDataStorage_Data_Limit_6_Months,
            R.string.HistoricalDataStorage_Data_Limit_All_History};
    public final int[] hourlyLimitOptions = {
            R.string.HistoricalDataStorage_Hourly_Limit_1_Week,
            R.string.HistoricalDataStorage_Data_Limit_1_Month,
            R.string.HistoricalDataStorage_Data_Limit_3_Months,
            R.string.HistoricalDataStorage_Data_Limit_All_History};

    //region Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is ignored and host stays null; initDropdowns and onMenuItemClick use
            // host without a check.
            host = (HistoricalUsageView) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        activity = getActivity();
        this.container = this.inflater.inflate(R.layout.linear_layout_vertical, container, false);
        // formatInterval reads this field for plural strings, so it must be set before
        // initDropdowns runs.
        resources = getResources();

        rootLayout = (LinearLayout) this.container.findViewById(R.id.root);

        // Title Row
        titleRow = RowViewFactory.inflateHeaderRow(activity, R.string.HistoricalDataStorage_Title, this.inflater, rootLayout);

        // Data Limit Row
        dataLimitRow = RowViewFactory.inflateRow(
                activity.getResources().getString(R.string.HistoricalDataStorage_Data_Limit),
                activity.getResources().getString(R.string.HistoricalDataStorage_Data_Limit_Description),
                R.layout.row_dropdown, this.inflater);

        // Hourly Limit Row
        hourlyLimitRow = RowViewFactory.inflateRow(
                activity.getResources().getString(R.string.HistoricalDataStorage_Hourly_Limit),
                activity.getResources().getString(R.string.HistoricalDataStorage_Hourly_Limit_Description),
                R.layout.row_dropdown, this.inflater);

        rootLayout.addView(titleRow);
        rootLayout.addView(dataLimitRow);
        rootLayout.addView(hourlyLimitRow);

        // Stays hidden until initDropdowns has filled in the labels.
        this.container.setVisibility(View.INVISIBLE);

        return this.container;
    }

    //endregion

    public final void initDropdowns() {
        // Must run after onCreateView, since it fills the rows built there, and after the host is
        // attached.
        selectedInterval = host.getHistoricalInterval();

        // Get the dropdown button instances
        dataLimitDropdown = (IcomoonIconButton) dataLimitRow.findViewById(R.id.dropdown);
        hourlyLimitDropdown = (IcomoonIconButton) hourlyLimitRow.findViewById(R.id.dropdown);

        // Get current data limit and hourly data limit
        HistoricalUsageInterval currentDataLimitInterval = new HistoricalUsageInterval(IntervalTypeEnum.Monthly, -1);
        HistoricalUsageInterval currentHourlyLimitInterval = new HistoricalUsageInterval(IntervalTypeEnum.Monthly, -1);
        currentDataLimitInterval = host.nextInterval(currentDataLimitInterval);
        currentHourlyLimitInterval = host.findInterval(currentHourlyLimitInterval);

        dataLimitLabel = formatInterval(currentDataLimitInterval);
        hourlyLabel = formatInterval(currentHourlyLimitInterval);

        dataLimitDropdown.setText(dataLimitLabel);
        hourlyLimitDropdown.setText(hourlyLabel);

        createDropdownMenu(this, 0, dataLimitDropdown, dataLimitOptions);
        PopupMenu hourlyLimitPopup = createDropdownMenu(this, 1, hourlyLimitDropdown, hourlyLimitOptions);

        // Potentially add custom interval not provided by default options
        boolean addCustomInterval = true;
        int insertAfterItemId = 0;
        HistoricalUsageInterval interval;
        // Walks the hourly presets and stops at the first one equal to the host's interval (no
        // custom entry) or longer in days. An interval longer than 1 week but shorter than 1 month
        // stops at the 1-month preset; if nothing matches or is longer, the last preset, all
        // history, becomes the insertion point.
        if (selectedInterval != null) {
            int selectedIntervalDays = selectedInterval.toDays();
            for (int val : hourlyLimitOptions) {
                insertAfterItemId = val;
                interval = intervalFromOption(val);

                // Already one of the default options
                if (selectedInterval.equals(interval)) {
                    addCustomInterval = false;
                    break;
                }

                if (selectedIntervalDays < interval.toDays()) {
                    addCustomInterval = true;
                    break;
                }
            }

            if (addCustomInterval) {
                // Order one below the found preset's, so the custom entry sorts ahead of it; its
                // id Integer.MAX_VALUE maps back to selectedInterval in intervalFromOption.
                hourlyLimitPopup.getMenu().add(1, Integer.MAX_VALUE, hourlyLimitPopup.getMenu().findItem(insertAfterItemId).getOrder() - 1, formatInterval(selectedInterval));
            }
        }

        container.setVisibility(View.VISIBLE);
    }

    // MenuItem.OnMenuItemClickListener
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Group ids are those given to createDropdownMenu: 0 for the data-limit menu, 1 for the
        // hourly one.
        switch (item.getGroupId()) {
            case 0:
                String newDataLimitLabel = (String) item.getTitle();
                // Picking the item already shown does nothing but still consumes the click.
                if (newDataLimitLabel.equals(dataLimitLabel)) {
                    return true;
                }

                HistoricalUsageInterval selectedInterval = intervalFromOption(item.getItemId());

                host.updateInterval(selectedInterval, newDataLimitLabel);
                break;
            case 1:
                String newHourlyLabel = (String) item.getTitle();
                if (newHourlyLabel.equals(hourlyLabel)) {
                    return true;
                }

                // Assigns the local declared under case 0, since all cases share one block; the
                // field selectedInterval is not changed.
                selectedInterval = intervalFromOption(item.getItemId());

                host.saveInterval(selectedInterval, newHourlyLabel);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Maps a menu item id back to an interval. All history and unknown ids give monthly with count
     * -1; the custom id copies selectedInterval's type and count, or falls back to that same
     * all-history value when there is none.
     */
    public final HistoricalUsageInterval intervalFromOption(int selectedMenuItem) {
        IntervalTypeEnum intervalType;
        int intervalLength;

        switch (selectedMenuItem) {
            case R.string.HistoricalDataStorage_Hourly_Limit_1_Week:
                intervalType = IntervalTypeEnum.Weekly;
                intervalLength = 1;
                break;
            case R.string.HistoricalDataStorage_Data_Limit_1_Month:
                intervalType = IntervalTypeEnum.Monthly;
                intervalLength = 1;
                break;
            case R.string.HistoricalDataStorage_Data_Limit_3_Months:
                intervalType = IntervalTypeEnum.Monthly;
                intervalLength = 3;
                break;
            case R.string.HistoricalDataStorage_Data_Limit_6_Months:
                intervalType = IntervalTypeEnum.Monthly;
                intervalLength = 6;
                break;
            case Integer.MAX_VALUE:
                intervalType = selectedInterval == null ? IntervalTypeEnum.Monthly : selectedInterval.getIntervalType();
                intervalLength = selectedInterval == null ? -1 : selectedInterval.getIntervalCount();
                break;
            case R.string.HistoricalDataStorage_Data_Limit_All_History:
            default:
                intervalType = IntervalTypeEnum.Monthly;
                intervalLength = -1;
                break;
        }

        return new HistoricalUsageInterval(intervalType, intervalLength);
    }

    /**
     * Builds the plural label for an interval: monthly with count 3 uses the month plural for 3. A
     * count of zero or less, or a type outside the three cases, keeps the all-history label.
     */
    public final String formatInterval(HistoricalUsageInterval interval) {
        String displayText = activity.getString(R.string.HistoricalDataStorage_Data_Limit_All_History);

        int count = interval.getIntervalCount();

        if (interval.getIntervalCount() > 0) {
            interval.getIntervalCount();
            switch (interval.getIntervalType()) {
                case Monthly:
                    displayText = String.format(resources.getQuantityString(R.plurals.Month_Text_Quantity, count), count);
                    break;
                case Weekly:
                    displayText = String.format(resources.getQuantityString(R.plurals.Week_Text_Quantity, count), count);
                    break;
                case Daily:
                    displayText = String.format(resources.getQuantityString(R.plurals.Day_Text_Quantity, count), count);
                    break;
            }
        }

        return displayText;
    }

    /**
     * Adds each option under group id id, with its string resource id as both item id and title
     * and an order counting up from 1, so items appear in array order.
     */
    public final PopupMenu createDropdownMenu(HistoricalStorageFragment fragment, int id, IcomoonIconButton dropdownButton, int[] menuOptions) {
        PopupMenu dropdownMenu = new PopupMenu(getContext(), dropdownButton, Gravity.NO_GRAVITY, android.R.attr.popupMenuStyle, R.style.Mdm_PopupMenu);
        int order = 1;
        for (int val : menuOptions) {
            dropdownMenu.getMenu().add(id, val, (order++), val);
        }

        dropdownMenu.setOnMenuItemClickListener(fragment);

        // Show the dropdown when the view is clicked
        dropdownButton.setOnClickListener(new ActionClickListener(dropdownMenu));

        return dropdownMenu;
    }
}
