/*
 * Shared time lengths built with TimeUnit: a second, minute, hour, day and week in milliseconds
 * (1000, 60000, 3600000, 86400000 and 604800000), plus 60 seconds in a minute.
 */
package app.time;

import java.util.concurrent.TimeUnit;

public final class TimeConstants {

    public static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1L);
    public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1L);
    public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1L);
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);
    public static final long ONE_WEEK_MILLIS;
    public static final long ONE_MINUTE_SECONDS;

    static {
        ONE_WEEK_MILLIS = TimeUnit.DAYS.toMillis(7L);
        ONE_MINUTE_SECONDS = TimeUnit.MINUTES.toSeconds(1L);
    }
}
