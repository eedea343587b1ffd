/*
 * Pairs each interval unit with an IntervalTypeEnum value: the constructor stores the forward
 * mapping, and fromIntervalType switches back.
 */
package com.velnovel.android.mdm.service.entities;

@SuppressWarnings("javadoc")
public enum VelraNexIntervalTypeEnum
{
    hour(IntervalTypeEnum.Hourly), day(IntervalTypeEnum.Daily), week(IntervalTypeEnum.Weekly), month(IntervalTypeEnum.Monthly);

    private IntervalTypeEnum mIntervalType;

    VelraNexIntervalTypeEnum(IntervalTypeEnum intervalType)
    {
        mIntervalType = intervalType;
    }

    /**
     * Hourly, Daily and Weekly map to their own units and anything else falls to month, so
     * fromIntervalType(x.toIntervalType()) returns x for all four constants; null throws
     * NullPointerException.
     */
    public static VelraNexIntervalTypeEnum fromIntervalType(IntervalTypeEnum intervalType)
    {
        switch (intervalType)
        {
        case Hourly:
            return hour;
        case Daily:
            return day;
        case Weekly:
            return week;
        case Monthly:
        default:
            return month;
        }
    }

    public IntervalTypeEnum toIntervalType()
    {
        return mIntervalType;
    }
}
