/*
 * Derives API version bounds and fixed durations once, at class load, from ApiVersion.ALL and the
 * day and second lengths in app.time.TimeConstants.
 */
package timing;

import app.data.ApiVersion;

public final class TimeConstants {
    public static final int oldestVersionCode;
    public static final int newestVersionCode;
    public static final long thirtySecondsMillis;
    public static final long elevenDaysMillis;
    public static final long weekMillis;

    static {
        // The newest version is the last entry and the oldest is the first; an empty ALL makes
        // class loading fail with an index error.
        ApiVersion newest = ApiVersion.ALL[ApiVersion.ALL.length - 1];
        newestVersionCode = newest.code;
        ApiVersion oldest = ApiVersion.ALL[0];
        oldestVersionCode = oldest.code;
        // The name is fully qualified to reach the other TimeConstants class, whose simple name
        // this class shadows.
        weekMillis = 7L * app.time.TimeConstants.ONE_DAY_MILLIS;
        elevenDaysMillis = app.time.TimeConstants.ONE_DAY_MILLIS * 11L;
        thirtySecondsMillis = app.time.TimeConstants.ONE_SECOND_MILLIS * 30L;
    }
}
