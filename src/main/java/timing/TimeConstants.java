package timing;

import app.data.ApiVersion;

public final class TimeConstants {
    public static final int firstBucketLength;
    public static final int lastBucketLength;
    public static final long thirtySecondsMillis;
    public static final long elevenDaysMillis;
    public static final long weekMillis;

    static {
        // ALL must be non-empty, or class initialisation throws ArrayIndexOutOfBoundsException.
        ApiVersion apiVersion = ApiVersion.ALL[ApiVersion.ALL.length - 1];
        lastBucketLength = apiVersion.code;
        ApiVersion apiVersion2 = ApiVersion.ALL[0];
        firstBucketLength = apiVersion2.code;
        // The long factors keep these products in long arithmetic.
        weekMillis = 7L * app.time.TimeConstants.ONE_DAY_MILLIS;
        elevenDaysMillis = app.time.TimeConstants.ONE_DAY_MILLIS * 11L;
        thirtySecondsMillis = app.time.TimeConstants.ONE_SECOND_MILLIS * 30L;
    }
}
