/*
 * Formats zero-rated time slots for display. The constructor reads the localized labels and the
 * device's 24-hour setting once. getTimeFormat builds a UTC time format from that setting the
 * first time it is needed. describeDays turns a slot's day flags into one label or a
 * comma-separated list of short day names.
 */
package app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class ZeroRatedTimeFormatter {
    /**
     * Stays null until the first getTimeFormat call.
     */
    public SimpleDateFormat timeFormat;
    public DecimalFormat decimalFormat;
    public final String hoursLabel;
    public final String weekendsLabel;
    public final String weekdaysLabel;
    public final String dailyLabel;
    /**
     * Read only at construction, so a later change of the device setting does not reach this
     * instance.
     */
    public final boolean is24Hour;

    public ZeroRatedTimeFormatter(Context context) {
        Resources resources = context.getResources();
        this.hoursLabel = resources.getString(R.string.ZeroRatedTime_Hours);
        this.weekendsLabel = resources.getString(R.string.ZeroRatedTime_Weekends);
        this.weekdaysLabel = resources.getString(R.string.ZeroRatedTime_Weekdays);
        this.dailyLabel = resources.getString(R.string.ZeroRatedTime_Daily);
        this.is24Hour = DateFormat.is24HourFormat(context);
    }

    /**
     * Reuses the caller's Calendar: it sets DAY_OF_WEEK to i (1 is Sunday, 7 is Saturday) and
     * appends that day's short name in the default locale.
     */
    public static void addDayName(ArrayList arrayList, Calendar calendar, int i) {
        calendar.set(Calendar.DAY_OF_WEEK, i);
        arrayList.add(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
    }

    /**
     * Built once and then reused. The pattern follows the 24-hour setting read at construction.
     * UTC keeps times from shifting with the device zone. "hh" runs from 01 to 12, so 12:30 PM
     * shows as "12:30 PM".
     */
    public final SimpleDateFormat getTimeFormat() {
        if (this.timeFormat == null) {
            this.timeFormat = new SimpleDateFormat();
            this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (this.is24Hour) {
                this.timeFormat.applyPattern("HH:mm");
            } else {
                this.timeFormat.applyPattern("hh:mm a");
            }
        }
        return this.timeFormat;
    }

    public final String describeDays(ZeroRatedTimeSlot zeroRatedTimeSlot) {
        int days = zeroRatedTimeSlot.getDays();
        // Exact values map to labels. 62 is the flags 2 through 32, Monday to Friday by the
        // mapping below; 65 is flags 1 and 64, Sunday and Saturday; 127 is all seven.
        if (days == 62) {
            return this.weekdaysLabel;
        }
        if (days == 65) {
            return this.weekendsLabel;
        }
        if (days == 127) {
            return this.dailyLabel;
        }
        Calendar instance = Calendar.getInstance();
        ArrayList arrayList = new ArrayList();
        // The isDay flags are powers of two matched to Calendar days, Monday (2) first and Sunday
        // (1) last, so lists start on Monday. For example, Tuesday, Saturday and Sunday give "Tue,
        // Sat, Sun" in an English locale.
        if (zeroRatedTimeSlot.isDay(2)) {
            addDayName(arrayList, instance, 2);
        }
        if (zeroRatedTimeSlot.isDay(4)) {
            addDayName(arrayList, instance, 3);
        }
        if (zeroRatedTimeSlot.isDay(8)) {
            addDayName(arrayList, instance, 4);
        }
        if (zeroRatedTimeSlot.isDay(16)) {
            addDayName(arrayList, instance, 5);
        }
        if (zeroRatedTimeSlot.isDay(32)) {
            addDayName(arrayList, instance, 6);
        }
        if (zeroRatedTimeSlot.isDay(64)) {
            addDayName(arrayList, instance, 7);
        }
        if (zeroRatedTimeSlot.isDay(1)) {
            addDayName(arrayList, instance, 1);
        }
        return StringUtils.join(arrayList, ", ");
    }
}
