/*
 * Date helpers that round dates down to hour, day, Monday or month boundaries, count calendar days
 * between two dates in a time zone, pick the date nearest a reference, and parse or format UTC
 * timestamps with millisecond precision. Parsing and formatting share getDateFormat, which gives
 * each thread its own cached SimpleDateFormat.
 */
package app.sdk;

import app.time.TimeConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    // One cached format per thread, keyed by pattern and thread id
    public static final Hashtable<String, DateFormat> formatCache = new Hashtable<>();

    /**
     * A truncation of 1 keeps the hour, 2 the day, 3 moves to the week's Monday and 4 to the first
     * of the month, each clearing the smaller fields. Any other value returns the time unchanged.
     * Uses the default time zone and locale.
     */
    public static Date truncateDate(Date date, int truncation) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        switch (truncation) {
            case 1:
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                break;
            case 2:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                break;
            case 3:
                int firstDayOfWeek = cal.getFirstDayOfWeek();
                // Both offsets are measured from the locale's first day of the week and wrapped
                // into 0..6.
                int currentDayWeek = cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
                int monday = Calendar.MONDAY - firstDayOfWeek;
                if (monday < 0) {
                    monday += 7;
                }
                if (currentDayWeek < 0) {
                    currentDayWeek += 7;
                }
                // If Monday falls after today in this week, step back a week first, so the result
                // is the latest Monday on or before the date. With weeks starting Sunday, a Sunday
                // has offset 0 against Monday's 1, so it moves to the previous Monday, not the
                // next.
                if (monday > currentDayWeek) {
                    cal.add(Calendar.DAY_OF_MONTH, -7);
                }
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                break;
            case 4:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                break;
        }
        return cal.getTime();
    }

    public static int countDaysBetween(Date previousDay, Date currentDay, TimeZone timeZone) {
        // Shifting by the zone offset before dividing turns each instant into a local day number,
        // so two times on the same local day get equal numbers.
        int previousDayNumber = (int) ((previousDay.getTime() + ((long) timeZone.getOffset(previousDay.getTime()))) / TimeConstants.ONE_DAY_MILLIS);
        int currentDayNumber = (int) ((currentDay.getTime() + ((long) timeZone.getOffset(currentDay.getTime()))) / TimeConstants.ONE_DAY_MILLIS);
        // The count is inclusive and works in either order: the same day gives 1, and consecutive
        // days give 2.
        return Math.abs(previousDayNumber - currentDayNumber) + 1;
    }

    public static Date closerDate(Date candidate1, Date candidate2, Date referenceDate) {
        long dif1 = Math.abs(candidate1.getTime() - referenceDate.getTime());
        // Only a strictly smaller difference wins, so ties return candidate1.
        if (Math.abs(candidate2.getTime() - referenceDate.getTime()) < dif1) {
            return candidate2;
        }
        return candidate1;
    }

    public static DateFormat getDateFormat() {
        // Keying by thread id gives each thread its own SimpleDateFormat, which is not
        // thread-safe; the Hashtable synchronizes the cache lookups.
        String key = "yyyy-MM-dd HH:mm:ss.SSS" + Long.toString(Thread.currentThread().getId());
        DateFormat format = formatCache.get(key);
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            // The fixed UTC zone and English locale make the text independent of device settings.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            formatCache.put(key, format);
        }
        return format;
    }

    public static Date parseDate(String dateAsString) {
        try {
            return getDateFormat().parse(dateAsString);
        } catch (ParseException e) {
            // Unparseable text yields null instead of throwing.
            return null;
        }
    }

    public static String formatDate(Date date) {
        // A null date passes through as null.
        return date != null ? getDateFormat().format(date) : null;
    }
}
