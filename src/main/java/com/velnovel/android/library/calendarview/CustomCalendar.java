package com.velnovel.android.library.calendarview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A calendar widget for picking a single date, shown one month at a time.
 * Clients register a {@link CustomCalendar.DateSelectionListener} through
 * {@link #setup} or {@link #setupRange} to be told when a date is picked.
 * The view is styled through the CustomCalendar XML attributes
 * (divider, title, header, day and arrow colors, sizes and typefaces).
 */
public class CustomCalendar extends ListView {

    public interface TypefaceResolver {
        /**
         * Called from {@link CustomCalendar} to resolve a requested {@link android.graphics.Typeface}
         * style using the value that's internally embedding in custom XAttrs
         * @param style The typeface value defined for the CalendarView in the xml attributes
         * @return the typeface matching the given style value, or <code>null</code> if none are found
         */
        Typeface resolve(int style);
    }

    public interface DateSelectionListener {
        /**
         * Called when a date has been selected
         * @param view this view
         * @param date the date selected
         */
        void onDateSelected(View view, Date date);

        /**
         * Called when a date is blocked or outside the selectable region
         * @param date the date that was blocked
         */
        void onDateBlocked(Date date);
    }

    /**
     * This class stores the plan type but does not branch on it.
     */
    public enum PlanType {
        RECURRING_MONTHLY, RECURRING_WEEKLY, RECURRING_30_DAYS, PREPAID
    }

    /** Optional typeface assets */
    private TypefaceResolver typefaceResolver;

    /** Current Locale */
    private Locale locale;

    /** Date format for weekday names ("Mon, Tue") */
    private DateFormat weekdayFormat;

    /** Date format for month names ("January 2015") */
    private DateFormat monthFormat;

    /** Adapter for calendar months */
    private MonthAdapter adapter;

    /** The currently selected date */
    private Calendar selectedDate;

    /** The range end date, if one was defined */
    Calendar rangeEnd = null;

    /** Callback for date selection events */
    private DateSelectionListener dateListener;

    /** The type of plan being configured */
    PlanType planType;

    /** The first date that's allowed to be selected */
    Calendar startDate;

    /** The first date of the month */
    Calendar monthStart;

    /** The currently active month */
    MonthInfo currentMonth;

    /** Holds all of the calendar weeks for the current month */
    private final List<List<List<DayCell>>> weeks = new ArrayList<>();

    /** Whether or not dates before startDate should be blocked from selection */
    boolean blockOldDates;

    /** Resources */
    private int dividerColor;
    private int dividerWidth;
    private int dayBackgroundResId;
    private int dayTextColorResId;
    private int dayTextSize;
    private int dayTypeface;
    private int arrowBackgroundResId;
    private int arrowColor;
    private int titleTextColor;
    private int titleTextSize;
    private int titleTypeface;
    private int headerTextColor;
    private int headerTextSize;
    private int headerTypeface;

    /** Objects */
    Context context;
    private AttributeSet attrs;
    Calendar today;
    /**
     * Passed as the view in onDateSelected, since the click handler is an inner class.
     */
    private final CustomCalendar self = this;

    /**
     * Default public constructor
     * @param context
     * @param attrs
     */
    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        adapter = new MonthAdapter();
        locale = Locale.getDefault();
        today = Calendar.getInstance(locale);
        setMidnight(today);

        // EEE gives short weekday names. LLLL gives the stand-alone month name for the title.
        weekdayFormat = new SimpleDateFormat("EEE", locale);
        monthFormat = new SimpleDateFormat("LLLL yyyy", locale);

        // Sizes default to 0, and getView only applies sizes above 0, so an unset size keeps the
        // layout's own size.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomCalendar);
        if (ta != null) {
            dividerColor = ta.getColor(R.styleable.CustomCalendar_divider_color, Color.BLACK);
            dividerWidth = ta.getDimensionPixelSize(R.styleable.CustomCalendar_divider_width, 0);
            // The arrows take the title text color.
            arrowColor = ta.getColor(R.styleable.CustomCalendar_title_textColor, Color.BLACK);
            titleTextColor = ta.getColor(R.styleable.CustomCalendar_title_textColor, Color.BLACK);
            titleTextSize = ta.getDimensionPixelSize(R.styleable.CustomCalendar_title_textSize, 0);
            titleTypeface = ta.getInt(R.styleable.CustomCalendar_title_typeface, 0);
            headerTextColor = ta.getColor(R.styleable.CustomCalendar_header_textColor, Color.BLACK);
            headerTextSize = ta.getDimensionPixelSize(R.styleable.CustomCalendar_header_textSize, 0);
            headerTypeface = ta.getInt(R.styleable.CustomCalendar_header_typeface, 0);
            dayBackgroundResId = ta.getResourceId(R.styleable.CustomCalendar_day_backgroundSelector, android.R.color.black);
            dayTextColorResId = ta.getResourceId(R.styleable.CustomCalendar_day_textSelector, android.R.color.black);
            dayTextSize = ta.getDimensionPixelSize(R.styleable.CustomCalendar_day_textSize, 0);
            dayTypeface = ta.getInt(R.styleable.CustomCalendar_day_typeface, 0);
            arrowBackgroundResId = ta.getResourceId(R.styleable.CustomCalendar_arrow_backgroundSelector, android.R.color.black);
            ta.recycle();
        }
    }

    /**
     * Call to set the typeface resolver. This is required to use any typefaces other than the
     * generic Android system typeface.
     * @param resolver
     */
    public void setTypeFaceResolver(TypefaceResolver resolver) {
        this.typefaceResolver = resolver;
    }

    /**
     * Initialize this view for use and register a {@link DateSelectionListener} for date selection
     * callbacks.
     *
     * @param type       The type of calendar attributes to apply
     * @param startDate  The {@link Date} on which the calendar should begin
     * @param blockPrevious Whether or not dates before startDate should be blocked from being selected
     * @param listener   Callback for the date selected event
     */
    public final void setup(PlanType type, Date startDate, boolean blockPrevious,  DateSelectionListener listener) {
        setupRange(type, startDate, null, blockPrevious, listener);
    }

    /**
     * Initialize this view for use and register a {@link DateSelectionListener} for date selection
     * callbacks. If an endDate is given, it becomes the selected date and its month is shown first.
     *
     * @param type       The type of calendar attributes to apply
     * @param startDate  The {@link Date} on which the calendar should begin
     * @param endDate    The latest {@link Date} that will determine how far the range extends (optional)
     * @param blockPrevious Whether or not dates before startDate should be blocked from being selected
     * @param listener   Callback for the date selected event
     */
    public final void setupRange(PlanType type, Date startDate, Date endDate, boolean blockPrevious, DateSelectionListener listener) {
        this.startDate = Calendar.getInstance(locale);
        this.startDate.setTime(startDate);
        setMidnight(this.startDate);

        this.monthStart = Calendar.getInstance(locale);
        this.monthStart.setTime(this.startDate.getTime());
        this.monthStart.set(Calendar.DAY_OF_MONTH, 1);

        if (endDate != null) {
            rangeEnd = Calendar.getInstance(locale);
            rangeEnd.setTime(endDate);
            setMidnight(rangeEnd);
        } else {
            rangeEnd = null;
        }

        planType = type;
        dateListener = listener;
        blockOldDates = blockPrevious;
        // Only one month's rows are ever kept, matching the adapter's single item at position 0.
        weeks.clear();
        selectedDate = Calendar.getInstance(locale);

        // With a range end, the calendar opens on the end date's month with that date selected.
        // Otherwise it opens on the start month with the start date selected.
        if (rangeEnd != null) {
            selectedDate.setTime(rangeEnd.getTime());
            monthStart.setTime(rangeEnd.getTime());
        } else {
            selectedDate.setTime(this.startDate.getTime());
        }

        currentMonth = new MonthInfo(monthStart.get(Calendar.MONTH), monthStart.get(Calendar.YEAR), monthStart.getTime(), monthFormat.format(monthStart.getTime()));
        weeks.add(buildWeeks(currentMonth, monthStart));
        refresh();
    }

    /**
     * Shift the visible month by the specified number months.
     * @param shiftAmount the amount to shift the visible month
     */
    public final void shiftMonth(int shiftAmount) {
        // A negative amount moves back. Calendar.add rolls the year, so shifting by 1 from
        // December gives January of the next year.
        monthStart.add(Calendar.MONTH, shiftAmount);
        weeks.clear();
        currentMonth = new MonthInfo(monthStart.get(Calendar.MONTH), monthStart.get(Calendar.YEAR), monthStart.getTime(), monthFormat.format(monthStart.getTime()));
        weeks.add(buildWeeks(currentMonth, monthStart));
        refresh();
    }

    public boolean getBlockOldDates() {
        return blockOldDates;
    }

    /**
     * Builds the week rows for one month as seven-day lists, padded with days from the
     * neighbouring months.
     */
    private List<List<DayCell>> buildWeeks(MonthInfo currentMonth, Calendar monthCalendar) {
        Calendar month = Calendar.getInstance(locale);
        // Works on a copy forced to the 1st. monthStart may hold a mid-month day, for example the
        // range end.
        month.setTime(monthCalendar.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);

        // Back up to the first day of the week that contains the 1st of the month
        int weekDay    = month.get(Calendar.DAY_OF_WEEK);
        int startDay   = month.getFirstDayOfWeek();
        int difference = startDay - weekDay;
        // Moves back to the first day of the week holding the 1st, never forward. If the week
        // starts on Sunday and the 1st is a Wednesday, the difference is 1 - 4 = -3, so it moves
        // back three days. If the week starts on Monday and the 1st is a Sunday, the difference is
        // 2 - 1 = 1, so it moves by 1 - 7 = -6 days.
        month.add(Calendar.DATE, (difference > 0) ? difference - 7 : difference);

        List<List<DayCell>> weeks = new ArrayList<>();

        int originalMonth = monthCalendar.get(Calendar.MONTH);

        // Adds whole weeks until a row would start after the shown month. The year test lets a
        // first row that starts in December of the previous year still pass. The last row may run
        // into the next month, so a month takes four to six rows.
        while ((month.get(Calendar.MONTH) < (currentMonth.month + 1) || month.get(Calendar.YEAR) < currentMonth.year)
                && (month.get(Calendar.YEAR) <= currentMonth.year)) {
            new StringBuilder("Building week row starting at ").append(month.getTime());

            List<DayCell> week = new ArrayList<>();
            weeks.add(week);

            // Fill in days every week
            for (int i = 0; i < 7; i++) {

                final Date actualDate = month.getTime();
                // before() is strict and days here sit at midnight. With blocking on, the start day
                // itself and all later days are therefore selectable.
                final boolean selectable = !blockOldDates || !month.before(startDate);

                // Compares calendar fields rather than instants, so a time-of-day on the selected
                // date cannot stop it from matching.
                boolean isSelected = month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) &&
                        month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
                        month.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH);

                int displayDay = 0;
                boolean selectableDay = false;

                // Days from the neighbouring months keep displayDay 0 and are never selectable.
                // getView treats 0 as the sign to hide the cell.
                boolean isPartOfSelectedMonth = (month.get(Calendar.MONTH) == originalMonth);

                if (isPartOfSelectedMonth) {
                    displayDay = month.get(Calendar.DAY_OF_MONTH);
                    selectableDay = selectable;
                }

                MonthInfo.CellStyle style = MonthInfo.CellStyle.EMPTY;

                DayCell day = new DayCell(actualDate, selectableDay, isSelected, displayDay, style);

                week.add(day);
                month.add(Calendar.DATE, 1);
            }
        }

        return weeks;
    }

    /**
     * Clears the time of day so that before() and after() compare whole days.
     */
    static void setMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void refresh() {
        // Attaches the adapter only once. Later calls just ask it to redraw.
        if (getAdapter() == null) {
            setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    final CalendarMonthView.CellClickListener cellClickListener = new CellClickHandler();

    /**
     * Turns a day cell click into a selection or a blocked callback and redraws the month.
     */
    private final class CellClickHandler implements CalendarMonthView.CellClickListener {

        @Override
        public final void onCellClick(DayCell cell) {
            Date date = cell.date;
            // Cells that are not selectable are ignored with no callback. onDateBlocked fires only
            // for a selectable cell before startDate while blocking is on.
            if (!cell.selectable) {
                return;
            }

            boolean validDateSelection = true;
            final Calendar newDate = Calendar.getInstance(locale);
            newDate.setTime(date);
            setMidnight(newDate);
            new StringBuilder("Cell Pressed: ").append(newDate.getTime());
            new StringBuilder("Cell Previously Selected: ").append(selectedDate.getTime());

            if (blockOldDates && newDate.before(startDate)) {
                validDateSelection = false;
            } else if (cell.selectable) {
                // Replaces the selection with the normalized copy, so later comparisons see a
                // midnight date.
                selectedDate = newDate;

                // Rebuild the month so the selected cells update
                shiftMonth(0);
                // A cell with no date is reported through onDateBlocked(null) instead of
                // onDateSelected.
                validDateSelection = (date != null);
            }

            if (dateListener != null) {
                if (validDateSelection) {
                    // The listener gets the cell's own date, not the midnight-normalized copy
                    // stored in selectedDate.
                    dateListener.onDateSelected(self, date);
                } else {
                    dateListener.onDateBlocked(date);
                }
            }
        }
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getDayBackgroundResId() {
        return dayBackgroundResId;
    }

    public int getDayTextColorResId() {
        return dayTextColorResId;
    }

    public int getDayTextSize() {
        return dayTextSize;
    }

    public Typeface getDayTypeface() {
        return (typefaceResolver == null) ? null : typefaceResolver.resolve(dayTypeface);
    }

    public int getArrowBackgroundResId() {
        return arrowBackgroundResId;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public Typeface getTitleTypeface() {
        return (typefaceResolver == null) ? null : typefaceResolver.resolve(titleTypeface);
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public int getHeaderTextSize() {
        return headerTextSize;
    }

    public Typeface getHeaderTypeface() {
        return (typefaceResolver == null) ? null : typefaceResolver.resolve(headerTypeface);
    }

    public int getArrowColor() {
        return arrowColor;
    }

    /**
     * Adapter with a single item that binds the current month's rows and the styling attributes to
     * one month view.
     */
    private final class MonthAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final CustomCalendar calendar;

        private MonthAdapter() {
            calendar = CustomCalendar.this;
            inflater = LayoutInflater.from(getContext());
        }

        /**
         * The list row itself never takes clicks. Day selection arrives through the cell click
         * listener instead.
         */
        @Override
        public final boolean isEnabled(int position) {
            return false;
        }

        @Override
        public final int getCount() {
            // The list always shows exactly one month.
            return 1;
        }

        @Override
        public final Object getItem(int position) {
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {

            CalendarMonthView calendarMonthView = (CalendarMonthView) convertView;
            if (calendarMonthView == null) {
                // A freshly inflated view rebuilds the rows for the current month without moving
                // it. The adapter is only attached from refresh(), which setupRange calls, so
                // monthStart is already set here.
                shiftMonth(0);
                calendarMonthView = CalendarMonthView.create(parent, inflater, weekdayFormat, cellClickListener,
                        selectedDate);
            }

            // Only fill the view if we've at least built one month
            if (weeks.size() != 0) {
                MonthInfo month = currentMonth;
                List<List<DayCell>> monthWeeks = weeks.get(position);
                calendarMonthView.calendar = calendar;
                calendarMonthView.setDividerColor(calendarMonthView.calendar.getDividerColor());
                calendarMonthView.setDividerWidth(calendarMonthView.calendar.getDividerWidth());

                // Weekday header row
                int headerTextColor = calendarMonthView.calendar.getHeaderTextColor();
                int headerTextSize = calendarMonthView.calendar.getHeaderTextSize();
                Typeface headerTypeface = calendarMonthView.calendar.getHeaderTypeface();
                // Child 0 of the grid is the weekday header, so the day rows start at index 1.
                CalendarWeekView headerRow = (CalendarWeekView) calendarMonthView.grid.getChildAt(0);
                for (int i = 0; i < headerRow.getChildCount(); i++) {
                    TextView headerLabel = (TextView) headerRow.getChildAt(i);
                    headerLabel.setTextColor(headerTextColor);
                    if (headerTextSize > 0) {
                        headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
                    }
                    if (headerTypeface != null) {
                        headerLabel.setTypeface(headerTypeface);
                    }
                }

                // Day rows
                calendarMonthView.setDayBackground(calendarMonthView.calendar.getDayBackgroundResId());
                int dayTextColorResId = calendarMonthView.calendar.getDayTextColorResId();
                int dayTextSize = calendarMonthView.calendar.getDayTextSize();
                Typeface dayTypeface = calendarMonthView.calendar.getDayTypeface();
                CalendarGridView grid = calendarMonthView.grid;
                for (int i = 1; i < grid.getChildCount(); i++) {
                    ColorStateList textColors = grid.getResources().getColorStateList(dayTextColorResId);
                    CalendarWeekView weekRow = (CalendarWeekView) grid.getChildAt(i);
                    for (int j = 0; j < weekRow.getChildCount(); j++) {
                        TextView dayLabel = (TextView) weekRow.getChildAt(j);
                        dayLabel.setTextColor(textColors);
                        if (dayTextSize > 0) {
                            dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
                        }
                        if (dayTypeface != null) {
                            dayLabel.setTypeface(dayTypeface);
                        }
                    }
                }

                // Month navigation arrows
                ImageView leftArrow = (ImageView) calendarMonthView.findViewById(R.id.arrow_left);
                ImageView rightArrow = (ImageView) calendarMonthView.findViewById(R.id.arrow_right);
                leftArrow.setBackgroundResource(calendarMonthView.calendar.getArrowBackgroundResId());
                rightArrow.setBackgroundResource(calendarMonthView.calendar.getArrowBackgroundResId());
                // SRC_ATOP tints the arrow image with the color while keeping its transparency.
                leftArrow.setColorFilter(calendarMonthView.calendar.getArrowColor(), PorterDuff.Mode.SRC_ATOP);
                rightArrow.setColorFilter(calendarMonthView.calendar.getArrowColor(), PorterDuff.Mode.SRC_ATOP);

                // Month title
                int titleTextColor = calendarMonthView.calendar.getTitleTextColor();
                int titleTextSize = calendarMonthView.calendar.getTitleTextSize();
                Typeface titleTypeface = calendarMonthView.calendar.getTitleTypeface();
                calendarMonthView.title.setTextColor(titleTextColor);
                if (titleTextSize > 0) {
                    calendarMonthView.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                }
                if (titleTypeface != null) {
                    calendarMonthView.title.setTypeface(titleTypeface);
                }
                new StringBuilder("Initializing CalendarMonthView ")
                        .append(Integer.toString(System.identityHashCode(calendarMonthView))).append(" for ").append(month);
                calendarMonthView.title.setText(month.label);
                View leftArrowView = calendarMonthView.findViewById(R.id.arrow_left);
                // The click handlers are set again on every bind. Each shift rebuilds the rows and
                // redraws.
                calendarMonthView.findViewById(R.id.arrow_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calendar.shiftMonth(1);
                    }
                });
                leftArrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calendar.shiftMonth(-1);
                    }
                });

                // The grid holds up to six week rows below the header row
                int rowCount = monthWeeks.size();
                calendarMonthView.grid.setNumRows(rowCount);
                // The grid has a header row at child 0 followed by six week rows. Rows beyond this
                // month's count are set to GONE.
                for (int i = 0; i < 6; i++) {
                    CalendarWeekView weekRow = (CalendarWeekView) calendarMonthView.grid.getChildAt(i + 1);
                    weekRow.setListener(calendarMonthView.listener);
                    if (i < rowCount) {
                        weekRow.setVisibility(View.VISIBLE);
                        List<DayCell> week = monthWeeks.get(i);
                        for (int j = 0; j < week.size(); j++) {
                            DayCell cell = week.get(j);
                            CalendarDayView dayView = (CalendarDayView) weekRow.getChildAt(j);
                            int dayNumber = cell.dayNumber;
                            // A day number of 0 marks a day from another month. It is hidden with
                            // INVISIBLE, not GONE, so the remaining cells keep their weekday
                            // columns.
                            if (dayNumber == 0) {
                                dayView.setText("");
                                cell.selectable = false;
                                dayView.setVisibility(View.INVISIBLE);
                            } else {
                                dayView.setText(Integer.toString(dayNumber));
                                dayView.setVisibility(View.VISIBLE);
                            }
                            dayView.setSelectable(cell.selectable);
                            dayView.setSelected(cell.selected);
                            // The tag carries the DayCell so a click can be mapped back to its
                            // date.
                            dayView.setTag(cell);
                        }
                    } else {
                        weekRow.setVisibility(View.GONE);
                    }
                }
            }

            return calendarMonthView;
        }
    }
}
