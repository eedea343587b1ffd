package com.velnovel.android.mdm.service.utils;

import android.annotation.SuppressLint;

import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import plans.Plan;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * {@link TimeUtils} is a utility class that provides a number of utility methods regarding Time.
 * @see Calendar
 */
@SuppressLint("SimpleDateFormat")
public final class TimeUtils 
{
    /*
     * Public Methods
     * ------------------------------------------------------------
     */
    
    /**
     * Gets the end of the current period.
     * @param plan The plan whose period is used.
     * @return The end of the current period.
     */
    public static Date getPeriodEnd(Plan plan) 
    {
    	Date result;
    	Date currentDate = new Date();

    	if ( plan.getIsConfigured() || plan.isActiveAtTime( currentDate ) )
    	{
    		result = plan.clampToPeriodBoundary(currentDate, PeriodBoundary.EndBoundary);
    	} else {
    		Calendar c = Calendar.getInstance();
    		c.set( Calendar.DAY_OF_MONTH, c.getActualMaximum( Calendar.DAY_OF_MONTH ) );
    		result = c.getTime();
    	}
    	return result;
    }
    
    /**
     * Gets the start of the period containing a certain date.
     * @param plan The plan whose period is used.
     * @param date The date inside the period.
     * @return The start of the period.
     */
    public static Date getPeriodStart(Plan plan, Date date) 
    {
    	Date result;
		if ( plan.getIsConfigured() || plan.isActiveAtTime( date ) )
		{
			result = plan.clampToPeriodBoundary(date, PeriodBoundary.StartBoundary);
		} else {
			Calendar c = Calendar.getInstance();
			c.set( Calendar.DAY_OF_MONTH, c.getActualMinimum( Calendar.DAY_OF_MONTH ) );
			result = c.getTime();
		}
    	
    	return result;
    }

    public static Date clampDateWithoutReference(Date nowTime, IntervalTypeEnum intervalType,
                                              int intervalValue, PeriodBoundary periodBoundary) {

        Logger.debug(LogTag, "clampDateToIntervalBoundaryWithoutReferenceDate. [" + nowTime + ", " + intervalType + "," + intervalValue + ", " + periodBoundary + "]");

        Calendar cal = Calendar.getInstance();
        cal.setTime(nowTime);

        switch (intervalType) {
            case Hourly:
                cal.add(Calendar.HOUR, intervalValue);
                break;
            case Daily:
                cal.add(Calendar.DATE, intervalValue);
                break;
            case Weekly:
                cal.add(Calendar.DATE, intervalValue * 7);
                break;
            case Monthly:
                cal.add(Calendar.MONTH, intervalValue);
                break;
            default:
                Logger.debug(LogTag, "Unknown interval type");
                break;
        }

        Date result = clampDateToIntervalBoundary(cal.getTime(), intervalType, 1, null, periodBoundary);
        Logger.debug(LogTag, "  result: " + result);

        return result;
    }

    /**
     * Returns a Date set as one of the following:
     *
     * 1) The start of an interval, defined by number of intervals since the reference date
     *    and the interval type.
     * 2) The end of an interval, defined by number of intervals since the reference date
     *    and the interval type.
     * 3) Start of the interval type containing the date
     * 4) Start of the next interval type after the one containing the date
     *
     * Scenarios 3 - 4 happen when referenceDate is null. In those cases, the intervalValue
     * is not used.
     *
     * @param nowTime the present date
     * @param intervalType the interval type (e.g. Hourly, Daily, Weekly, Monthly)
     * @param intervalValue the number of intervals for end or start boundary
     * @param referenceDate - date to be used as reference to find the interval boundary (the start or
     *                        end of an interval). If null, the base date considered is the nowTime
     *                        as the reference date
     * @param periodBoundary - whether the start or the end boundary is returned
     * @return The clamped date
     */
    public static Date clampDateToIntervalBoundary(Date nowTime, IntervalTypeEnum intervalType,
                                                   int intervalValue, Date referenceDate, PeriodBoundary periodBoundary) {

        Calendar result;
        Calendar cal, refCal;

        cal = Calendar.getInstance();
        cal.setTime(nowTime);

        int nowOffset = cal.get(Calendar.DST_OFFSET);

        if (referenceDate == null) {
            // Need to define a start or end boundary since referenceDate was not provided
            switch (periodBoundary) {
                case EndBoundary:
                    switch (intervalType) {
                        case Hourly:
                            // Go to the hour after the current hour
                            cal.add(Calendar.HOUR, 1);
                            truncateToHour(cal);
                            break;
                        case Daily:
                            // Go to the day after the current day
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                            truncateToDay(cal);
                            break;
                        case Weekly:
                            // Go to the week after the current week's start
                            cal.add(Calendar.DAY_OF_MONTH, 7);
                            truncateToWeekStart(cal);
                            break;
                        case Monthly:
                            // Go to the month after the current month
                            cal.add(Calendar.MONTH, 1);
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            break;
                        case Unknown:
                            break;
                    }
                    break;
                case StartBoundary:
                    // Clamp to the start of the current interval
                    switch (intervalType) {
                        case Hourly:
                            truncateToHour(cal);
                            break;
                        case Daily:
                            truncateToDay(cal);
                            break;
                        case Weekly:
                            truncateToWeekStart(cal);
                            break;
                        case Monthly:
                            // Set to the start of this month
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            break;
                        case Unknown:
                            break;
                    }
            }

            result = cal;
        } else {

            // Calculate the start or end of a generic interval

            if (intervalValue < 1) {
                intervalValue = 1;
            }

            refCal = Calendar.getInstance();
            refCal.setTime(referenceDate);

            int refOffset = refCal.get(Calendar.DST_OFFSET);

            int offset = nowOffset - refOffset;

            // Truncate minutes, seconds and milliseconds to find the full hours of elapsed days
            truncateToHour(cal);
            truncateToHour(refCal);

            // Get the seconds for each interval type
            int secondsPerIntervalValue = 0;
            result = Calendar.getInstance();
            result.setTime(refCal.getTime());
            int n = 0;

            switch (intervalType) {
                case Hourly:
                    secondsPerIntervalValue = (int) TimeUnit.HOURS.toSeconds(1) * intervalValue;
                    break;
                case Daily:
                    secondsPerIntervalValue = (int) TimeUnit.DAYS.toSeconds(1) * intervalValue;
                    break;
                case Weekly:
                    secondsPerIntervalValue = 7 * (int) TimeUnit.DAYS.toSeconds(1) * intervalValue;
                    break;
                case Monthly:
                    // Calculate how many days we have between start and end date
                    Calendar start, end;
                    int dayCount = 0;
                    int sign = -1;
                    if (refCal.before(cal)) {
                        start = (Calendar) refCal.clone();
                        end = (Calendar) cal.clone();
                        sign = 1;
                    } else {
                        start = (Calendar) cal.clone();
                        end = (Calendar) refCal.clone();
                    }
                    while (true) {
                        int daysMonth = start.getActualMaximum(Calendar.DAY_OF_MONTH);
                        start.add(Calendar.MONTH, 1);

                        if (start.after(end)) {
                            break;
                        } else {
                            n++;
                            dayCount += daysMonth;
                        }
                    }
                    secondsPerIntervalValue = sign * dayCount * (int) TimeUnit.DAYS.toSeconds(1);
                    break;
                default:
                    break;
            }

            // Get the time elapsed from reference date to the target date
            int totalSeconds = 0;

            // The daylight saving offset difference is only added for non-hourly intervals
            if (intervalType == IntervalTypeEnum.Hourly) {
                totalSeconds = (int) ((cal.getTime().getTime() - refCal.getTime().getTime())
                        / 1000);
            } else {
                totalSeconds = (int) ((cal.getTime().getTime() - refCal.getTime().getTime()
                        + offset)
                        / 1000);
            }

            int whichInterval = (secondsPerIntervalValue != 0) ? totalSeconds / secondsPerIntervalValue : 0;

            int refMonth = refCal.get(Calendar.MONTH);
            int refDay = refCal.get(Calendar.DAY_OF_MONTH);
            int refHour = refCal.get(Calendar.HOUR_OF_DAY);

            int nowYear = cal.get(Calendar.YEAR);
            int nowMonth = cal.get(Calendar.MONTH);
            int nowDay = cal.get(Calendar.DAY_OF_MONTH);
            int nowHour = cal.get(Calendar.HOUR_OF_DAY);

            // Calculate result which will either be the Start or the End of the interval
            switch (periodBoundary) {
                case EndBoundary:

                    if (whichInterval < 0) {
                        throw new UnsupportedOperationException("Should not be here!");
                    }

                    switch (intervalType) {
                        case Monthly:

                            if (intervalValue != 1) {
                                throw new UnsupportedOperationException("Multi-month clamping not supported");
                            }

                            result.set(Calendar.YEAR, nowYear);
                            if (refMonth == Calendar.JANUARY && ((refDay == 29 && !isLeapYear(nowYear)) || (refDay >= 30)) &&
                                    refHour > nowHour && nowMonth == Calendar.MARCH && nowDay == 1) {
                                result.set(Calendar.MONTH, nowMonth);
                                result.set(Calendar.DAY_OF_MONTH, nowDay);
                            } else {

                                Calendar previousIntervalCalendar = Calendar.getInstance();
                                previousIntervalCalendar.setTime(nowTime);
                                previousIntervalCalendar.set(Calendar.MONTH, nowMonth - 1);

                                // Prevent setting a date past the end of a month
                                if (refDay == 31 && refHour > nowHour &&
                                        refCal.getActualMaximum(Calendar.DAY_OF_MONTH) == 31 &&
                                        cal.getActualMaximum(Calendar.DAY_OF_MONTH) == 31 &&
                                        previousIntervalCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) == 30 &&
                                        nowDay == 1) {
                                    result.set(Calendar.MONTH, nowMonth);
                                    result.set(Calendar.DAY_OF_MONTH, 1);

                                } else {

                                    if (refDay * 100 + refHour <= nowDay * 100 + nowHour) {
                                        if (refMonth == Calendar.JANUARY && ((refDay == 29 && !isLeapYear(nowYear)) || (refDay >= 30)) && nowMonth == Calendar.JANUARY && nowDay >= 30) {
                                            result.set(Calendar.MONTH, Calendar.MARCH);
                                            result.set(Calendar.DAY_OF_MONTH, 1);
                                        } else {
                                            result.set(Calendar.MONTH, nowMonth + 1);
                                        }
                                    } else {
                                        // Day 30 or 31 does not exist in February: use March 1
                                        if (nowMonth == Calendar.FEBRUARY && refDay >= 30) {
                                            result.set(Calendar.MONTH, Calendar.MARCH);
                                            result.set(Calendar.DAY_OF_MONTH, 1);
                                        } else {
                                            result.set(Calendar.MONTH, nowMonth);
                                        }
                                    }
                                }
                            }
                            break;
                        case Hourly:
                            result.add(Calendar.SECOND, (whichInterval + 1) * secondsPerIntervalValue);
                            break;
                        default:
                            result.add(Calendar.SECOND, (whichInterval + 1) * secondsPerIntervalValue);
                            result.add(Calendar.SECOND, (-1) * (result.get(Calendar.DST_OFFSET) - refOffset) / 1000);
                    }

                    break;
                case StartBoundary:
                    if (whichInterval >= 0) {
                        switch (intervalType) {
                            case Monthly:
                                if (intervalValue != 1) {
                                    throw new UnsupportedOperationException("Multi-month clamping not supported");
                                }

                                result.set(Calendar.YEAR, nowYear);
                                if (!(refMonth == Calendar.JANUARY && ((refDay == 29 && !isLeapYear(nowYear)) || (refDay >= 30)) &&
                                        refHour > nowHour && nowMonth == Calendar.MARCH && nowDay == 1)) {

                                    Calendar previousIntervalCalendar = Calendar.getInstance();
                                    previousIntervalCalendar.setTime(nowTime);
                                    previousIntervalCalendar.set(Calendar.MONTH, nowMonth - 1);

                                    // Prevent setting a date past the end of a month
                                    if (refDay == 31 && refHour > nowHour &&
                                            refCal.getActualMaximum(Calendar.DAY_OF_MONTH) == 31 &&
                                            cal.getActualMaximum(Calendar.DAY_OF_MONTH) == 31 &&
                                            previousIntervalCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) == 30 &&
                                            nowDay == 1) {
                                        result.set(Calendar.MONTH, nowMonth - 2);
                                    } else {
                                        if (refDay * 100 + refHour > nowDay * 100 + nowHour) {
                                            // Day 30 or 31 does not exist in February: use March 1
                                            if (nowMonth == Calendar.MARCH && refDay >= 30) {
                                                result.set(Calendar.MONTH, Calendar.MARCH);
                                                result.set(Calendar.DAY_OF_MONTH, 1);
                                            } else {
                                                result.set(Calendar.MONTH, nowMonth - 1);
                                            }
                                        } else {
                                            result.set(Calendar.MONTH, nowMonth);
                                        }
                                    }
                                }
                                break;
                            case Hourly:
                                result.add(Calendar.SECOND, whichInterval * secondsPerIntervalValue);
                                break;
                            default:
                                result.add(Calendar.SECOND, whichInterval * secondsPerIntervalValue);
                                result.add(Calendar.SECOND, (-1) * (result.get(Calendar.DST_OFFSET) - refOffset) / 1000);
                        }
                    } else {
                        result.add(Calendar.SECOND, (whichInterval - 1) * secondsPerIntervalValue);
                    }
                    break;
            }

        }

        return result.getTime();
    }


    /**
     * Returns true if the date is within the period
     * <p><i>(always use {@link Date#getTime()} to ensure proper precision)</i></p>
     * @param plan The plan whose current period is used.
     * @param date The Date being compared against the current period.
     * @return Whether a date happened during the plan period.
     */
    public static boolean isDateInPeriod(Plan plan,
            Date date) 
    {
        if (null == date)
        {
            return false;
        }

        // get start and end time of current period
        Date start = getPeriodStart(plan, new Date());
        Date end = getPeriodEnd(plan);

        if (date.getTime() >= start.getTime() && date.getTime() < end.getTime())
        {
            return true;
        }

        return false;
    }
    
    /**
     * Takes a date-formatted string (yyyyMMddHH) and return the equivalent as a date object.
     * @param inDate The date-formatted string.
     * @return The parsed date object or null on failure.
     * @see DateFormat
     */
    public static Date parseHourlyDate(String inDate)
    {
        Date date = null;
        
        if (null == inDate || inDate.length() != 10)
        {
            return date;
        }

        try
        {
            DateFormat format = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(inDate);            
        } catch (ParseException e) 
        {
            // Ignore
        } 

        return date;
    }
    
    /**
     * Takes a timestamp (yyyy-MM-dd HH:mm:ss.S) and return the equivalent as a date object.
     * @param inDate The date-formatted string.
     * @return The parsed date object or null on failure.
     * @see DateFormat
     */
    public static Date parseTimestamp(String inDate)
    {
        Date date = null;

        try
        {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(inDate);            
        } catch (ParseException e) 
        {
            // Ignore
        } 

        return date;
    }
    
    /**
     * Takes a 14-character date-formatted string and return the equivalent as a date object.
     * @param inDate The date-formatted string.
     * @return The parsed date object or null on failure.
     * @see DateFormat
     */
    public static Date parseCompactDate(String inDate)
    {
        Date date = null;
        
        if (null == inDate || inDate.length() != 14)
        {
            return date;
        }

        try
        {
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(inDate);            
        } catch (ParseException e) 
        {
            // Ignore
        } 

        return date;
    }

    public static int getTimeZoneOffsetSeconds()
    {
        GregorianCalendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        final int currentOffset = timeZone.getOffset(calendar.getTime().getTime());
        final int offsetSeconds = (int) (currentOffset / TimeUnit.SECONDS
                .toMillis(1));
        return offsetSeconds;
    }


    public static boolean isLeapYear(int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        return cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365;
    }

    public static void truncateToDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public static void truncateToHour(Calendar c) {
        int before = c.get(Calendar.DST_OFFSET);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int after = c.get(Calendar.DST_OFFSET);
        if (before != after) {
            c.add(Calendar.MILLISECOND, after - before);
        }
    }

    public static void truncateToWeekStart(Calendar c) {

        int firstDayOfWeek = c.getFirstDayOfWeek();
        int currentDOW = c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
        int startDOW = Calendar.MONDAY - firstDayOfWeek;

        if (startDOW < 0) startDOW = 7 + startDOW;
        if (currentDOW < 0) currentDOW = 7 + currentDOW;

        if (startDOW > currentDOW)
            //previous week
            c.add(Calendar.DAY_OF_MONTH, -7);

        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public static Date getEndOfDay(Date date) {
        return clampDateToIntervalBoundary(date, IntervalTypeEnum.Daily, 1, null, PeriodBoundary.EndBoundary);
    }

    public static Date getStartOfHour(Date date) {
        return clampDateToIntervalBoundary(date, IntervalTypeEnum.Hourly, 1, null, PeriodBoundary.StartBoundary);
    }

    public static Date getStartOfDay(Date date) {
        return clampDateToIntervalBoundary(date, IntervalTypeEnum.Daily, 1, null, PeriodBoundary.StartBoundary);
    }
    private static final String LogTag = "TimeUtils";
}
