package com.velnovel.android.mdm.data;

import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time of the older (gui) version and its engine: licence and trial dates, plan starts,
 * the periods the charts step through. Kept as a calendar in UTC or in the local time zone. Stored
 * texts ("yyyy-MM-dd HH:mm:ss", always UTC) are read back with {@link #BillingPeriod(boolean, String, boolean)}.
 */
public class BillingPeriod implements Comparable<BillingPeriod>
{
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Calendar calendar;

    /** The start of the current hour, local ({@link #reset()} moves it to now). */
    public BillingPeriod()
    {
        this(System.currentTimeMillis(), 0);
    }

    /** The given time, local. */
    public BillingPeriod(long millis)
    {
        this(false, millis);
    }

    /** The current hour (unit 0) or day (other units), local. */
    public BillingPeriod(byte unit)
    {
        this(System.currentTimeMillis(), unit);
    }

    /** The hour (unit 0) or day (other units) holding millis, local. */
    public BillingPeriod(long millis, int unit)
    {
        this(false, millis);
        if (unit == 0)
        {
            truncate();
        }
        else
        {
            clearTime();
        }
    }

    public BillingPeriod(boolean utc, long millis)
    {
        calendar = Calendar.getInstance(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        calendar.setTimeInMillis(millis);
    }

    /** Now (or the epoch when now is false), at the start of its day when dayStart is true. */
    public BillingPeriod(boolean utc, boolean now, boolean dayStart)
    {
        this(utc, now ? System.currentTimeMillis() : 0L);
        if (dayStart)
        {
            clearTime();
        }
    }

    /** Parses a stored text: a date, or a date and time when withTime is true. */
    public BillingPeriod(boolean utc, String text, boolean withTime) throws ParseException
    {
        this(utc, parse(text, withTime, utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault()));
    }

    /** Parses a local date ("yyyy-MM-dd") or date and time ("yyyy-MM-dd HH:mm:ss"). */
    public BillingPeriod(String text) throws ParseException
    {
        this(false, parse(text, text != null && text.length() > DATE_PATTERN.length(), TimeZone.getDefault()));
    }

    private static long parse(String text, boolean withTime, TimeZone zone) throws ParseException
    {
        if (text == null)
        {
            throw new ParseException("no date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(withTime ? TIME_PATTERN : DATE_PATTERN, Locale.US);
        format.setTimeZone(zone);
        return format.parse(text).getTime();
    }

    private String pattern(String pattern)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /** Today's day of the year, local. */
    public static int getCurrentDay()
    {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    // ---- stored texts (UTC, read back by the (boolean, String, boolean) constructor)

    public String format()
    {
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    public String toTimeString()
    {
        return format();
    }

    public String toStorageString()
    {
        return format();
    }

    public String serialize()
    {
        return format();
    }

    // ---- texts shown to the user

    public String getDateText()
    {
        return pattern("d MMM yyyy");
    }

    public String getTimeText(Resources resources)
    {
        return pattern("HH:mm");
    }

    public String formatMonth()
    {
        return pattern("MMMM yyyy");
    }

    public String formatDate()
    {
        return pattern("EEE d MMM");
    }

    public String formatHour(Resources resources)
    {
        return pattern("d MMM HH:00");
    }

    /** Short label of a day bar. */
    public String getLabel()
    {
        return pattern("d");
    }

    /** Short label of an hour bar. */
    public String formatLabel(Resources resources)
    {
        return pattern("HH:00");
    }

    // ---- comparisons

    public int compare(BillingPeriod other)
    {
        return compareTo(other);
    }

    @Override
    public int compareTo(BillingPeriod other)
    {
        long a = getTimeMillis();
        long b = other.getTimeMillis();
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /** Compares the calendar dates only (0 for the same day). */
    public int compareDate(BillingPeriod other)
    {
        int a = getYear() * 10000 + getMonth() * 100 + getDay();
        int b = other.getYear() * 10000 + other.getMonth() * 100 + other.getDay();
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public boolean isBefore(BillingPeriod other)
    {
        return compareTo(other) < 0;
    }

    public boolean isAfter(BillingPeriod other)
    {
        return compareTo(other) > 0;
    }

    /** Whole days from other to this time (negative when this lies before it). */
    public int daysUntil(BillingPeriod other)
    {
        return (int) ((getTimeMillis() - other.getTimeMillis()) / DAY_MS);
    }

    public int daysBetween(BillingPeriod other)
    {
        return daysUntil(other);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof BillingPeriod && ((BillingPeriod) o).getTimeMillis() == getTimeMillis();
    }

    @Override
    public int hashCode()
    {
        return Long.valueOf(getTimeMillis()).hashCode();
    }

    // ---- moves

    public void addDays(int days)
    {
        calendar.add(Calendar.DAY_OF_MONTH, days);
    }

    public void setDays(int days)
    {
        addDays(days);
    }

    public void setDuration(int days)
    {
        addDays(days);
    }

    public void addHours(int hours)
    {
        calendar.add(Calendar.HOUR_OF_DAY, hours);
    }

    public void addMonths(int months)
    {
        calendar.add(Calendar.MONTH, months);
    }

    /** Back to now. */
    public void reset()
    {
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    /** To the start of the hour. */
    public void clearMinutes()
    {
        calendar.set(Calendar.MINUTE, 0);
        normalize();
    }

    public void truncate()
    {
        clearMinutes();
    }

    /** To the start of the day. */
    public void clearTime()
    {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        clearMinutes();
    }

    public void truncateToDay()
    {
        clearTime();
    }

    public void setToDayStart()
    {
        clearTime();
    }

    /** A plan's default start: today at midnight. */
    public void setDefaultStart()
    {
        clearTime();
    }

    public void setToWeekStart()
    {
        while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek())
        {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        clearTime();
    }

    /** Drops seconds and milliseconds, so equal minutes compare equal. */
    public void normalize()
    {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.getTimeInMillis();
    }

    /** Keeps the instant, shown in the local time zone. */
    public void convertToLocal()
    {
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.getTimeInMillis();
    }

    // ---- fields (month counts from 0)

    public long getTimeMillis()
    {
        return calendar.getTimeInMillis();
    }

    public long getTime()
    {
        return getTimeMillis();
    }

    public long toMillis()
    {
        return getTimeMillis();
    }

    public long getStartMillis()
    {
        return getTimeMillis();
    }

    public int getYear()
    {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth()
    {
        return calendar.get(Calendar.MONTH);
    }

    public int getDay()
    {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfMonth()
    {
        return getDay();
    }

    public int getHour()
    {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getHourOfDay()
    {
        return getHour();
    }

    public int getDayOfWeek()
    {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getFirstDayOfWeek()
    {
        return calendar.getFirstDayOfWeek();
    }

    public void setYear(int year)
    {
        calendar.set(Calendar.YEAR, year);
    }

    public void setMonth(int month)
    {
        calendar.set(Calendar.MONTH, month);
    }

    public void setDay(int day)
    {
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    public void setDayOfMonth(int day)
    {
        setDay(day);
    }

    public void setHour(int hour)
    {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    /** To the start of the hour of the day. */
    public void setHourOfDay(int hour)
    {
        setHour(hour);
        clearMinutes();
    }

    public void setMinute(int minute)
    {
        calendar.set(Calendar.MINUTE, minute);
    }
}
