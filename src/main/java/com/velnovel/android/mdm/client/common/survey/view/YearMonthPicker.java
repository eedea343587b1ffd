/*
 * Places two NumberPickers side by side, months on the left and years on the right, and mirrors
 * each scroll into selectedCalendar. Both constructors call init, which creates the pickers and
 * the three calendars that setMinDate, setMaxDate and onValueChange then work on. The month wheel
 * always spans the twelve month names of the default locale. Only the year wheel's range follows
 * the min and max dates, and both of those start at the current year.
 */
package com.velnovel.android.mdm.client.common.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

public class YearMonthPicker extends LinearLayout implements NumberPicker.OnValueChangeListener
{
    public Context context;
    public int monthCount = 0;
    public String[] monthNames;
    public Calendar selectedCalendar;
    public Calendar minCalendar;
    public Calendar maxCalendar;
    public NumberPicker monthPicker, yearPicker;

    public YearMonthPicker( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context );
    }

    /**
     * Each call adds two more pickers to this layout, so it is meant to run once per instance,
     * from the constructor.
     */
    public final void init( Context context )
    {
        this.context = context;
        setOrientation( LinearLayout.HORIZONTAL );

        // Month names come from the default locale. The picker range follows the array length, so
        // every month from January to December becomes selectable.
        final DateFormatSymbols symbols = new DateFormatSymbols();
        // getMonths returns thirteen entries, and copying to DECEMBER + 1, which is 12, keeps only
        // January through December.
        monthNames = Arrays.copyOf( symbols.getMonths(), Calendar.DECEMBER + 1 );
        monthCount = monthNames.length;

        monthPicker = new NumberPicker( this.context );
        monthPicker.setMinValue( 0 );
        monthPicker.setMaxValue( monthCount - 1 );
        monthPicker.setDisplayedValues( monthNames );
        monthPicker.setOnValueChangedListener( this );
        // Blocking descendant focus keeps the picker's embedded text field from taking focus, so
        // values change by scrolling.
        monthPicker.setDescendantFocusability( NumberPicker.FOCUS_BLOCK_DESCENDANTS );

        yearPicker = new NumberPicker( this.context );
        yearPicker.setOnValueChangedListener( this );
        yearPicker.setDescendantFocusability( NumberPicker.FOCUS_BLOCK_DESCENDANTS );

        // selectedCalendar starts at the current instant. Only its MONTH and YEAR fields change
        // when a wheel moves, so the day and time stay as they were at construction.
        selectedCalendar = Calendar.getInstance();
        minCalendar = Calendar.getInstance();
        maxCalendar = Calendar.getInstance();
        // Both bounds start at this year, so the year picker starts on it.
        yearPicker.setMaxValue( maxCalendar.get( Calendar.YEAR ) );
        yearPicker.setMinValue( minCalendar.get( Calendar.YEAR ) );

        // Width 0 with weight 1 on each picker splits the row's width equally between them.
        LayoutParams params = new LayoutParams( 0, LayoutParams.MATCH_PARENT, 1 );
        addView( monthPicker, params );
        params = new LayoutParams( 0, LayoutParams.MATCH_PARENT, 1 );
        addView( yearPicker, params );
    }

    @Override
    public void onValueChange( NumberPicker picker, int oldVal, int newVal )
    {
        // The picker index is used directly as Calendar.MONTH, since both count January as 0; for
        // example, index 11 sets December.
        if ( picker == monthPicker )
            selectedCalendar.set( Calendar.MONTH, newVal );
        else if ( picker == yearPicker )
            selectedCalendar.set( Calendar.YEAR, newVal );
    }

    public YearMonthPicker( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        init( context );
    }

    /**
     * Records the bound and limits the year picker to its year. The month picker's range is not
     * changed here.
     */
    public void setMaxDate( long date )
    {
        maxCalendar.setTimeInMillis( date );
        yearPicker.setMaxValue( maxCalendar.get( Calendar.YEAR ) );
    }

    /**
     * Works like setMaxDate for the lower bound. NumberPicker moves a shown year that falls below
     * the new minimum up to it.
     */
    public void setMinDate( long date )
    {
        minCalendar.setTimeInMillis( date );
        yearPicker.setMinValue( minCalendar.get( Calendar.YEAR ) );
    }
}
