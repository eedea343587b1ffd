package com.velnovel.android.mdm.config;

/**
 * Limits of the older app version: the legacy engine's loop intervals (seconds) and its rate,
 * survey and upgrade prompts (counts, delays in days); the gui's default period length (days) and
 * its retry count.
 */
public final class AskLimits
{
    public static final int SHORT_INTERVAL_SECONDS = 60;
    public static final int LONG_INTERVAL_SECONDS = 900;
    public static final int INTERVAL_MARGIN_SECONDS = 10;

    public static final int MAX_RATE_ASKS = 3;
    public static final int FIRST_RATE_ASK_DELAY = 7;
    public static final int RATE_ASK_DELAY = 30;

    public static final int MAX_SURVEY_ASKS = 2;
    public static final int FIRST_SURVEY_ASK_DELAY = 14;
    public static final int SURVEY_ASK_DELAY = 30;

    public static final int MAX_UPGRADE_ASKS = 3;
    public static final int FIRST_UPGRADE_ASK_DELAY = 3;
    public static final int UPGRADE_ASK_DELAY = 14;

    public static final int DEFAULT_DAYS = 30;
    public static final int retryLimit = 3;

    private AskLimits()
    {
    }
}
