package com.velnovel.android.mdm.service.utils;

/**
 * Specifies the boundaries of a period.  'Start' is used to specify the first
 * day of a period while 'end' is used to specify the end of that period.  Some
 * of the differences between start and end are as follows.
 *
 * Both represent the first moment at which the period is represented, but for
 * different moments in time.  For example, consider daily periods.  The first
 * day of a period is inclusive, while the end of the period is not.  That is,
 * the start boundary of a period will have a time of 00:00:00.000, while the
 * end boundary would have a time of 00:00:00.000 on the next day.
 *
 */
public enum PeriodBoundary
{
    /**
     * The EndBoundary of one period equals the StartBoundary of the next, so period ranges are
     * half-open and never overlap.
     */
    StartBoundary,  // The first moment at which the represented period begins.
    EndBoundary;    // The first moment at which the represented period is finished (and a new period has begun).
}
