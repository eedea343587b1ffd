package provider;

import com.velnovel.android.mdm.service.utils.PeriodBoundary;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import plans.Plan;

/**
 * Number and text helpers shared by the store, the alerts and the network monitor, and the usage
 * forecast of a plan period.
 */
public final class ForecastUtil {

    /**
     * String.format with US number formatting, so SQL and keys always get ASCII digits.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * The MCC as a number, or -1 when it is missing or not numeric.
     */
    public static int parseMcc(String mcc) {
        if (mcc == null) {
            return -1;
        }
        try {
            return Integer.parseInt(mcc.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Usage expected at the end of the plan period that contains now: the usage so far plus the
     * average usage per millisecond over the rest of the period.
     */
    public static long calculateForecast(Plan planConfig, Date now, long cycleUsage, double averageUsagePerMillis) {
        long periodEnd = planConfig.clampToPeriodBoundary(now, PeriodBoundary.EndBoundary).getTime();
        long remainingMillis = Math.max(0L, periodEnd - now.getTime());
        return cycleUsage + (long) (averageUsagePerMillis * remainingMillis);
    }

    /**
     * The remaining usage spread over the days left in the plan period that contains now (at
     * least one day); -1 when the remaining usage is -1 (unlimited).
     */
    public static long calculateDailyThreshold(Plan planConfig, Date now, long remainingUsage) {
        if (remainingUsage == -1) {
            return -1;
        }
        long periodEnd = planConfig.clampToPeriodBoundary(now, PeriodBoundary.EndBoundary).getTime();
        long remainingMillis = Math.max(0L, periodEnd - now.getTime());
        long dayMillis = TimeUnit.DAYS.toMillis(1);
        long daysLeft = Math.max(1L, (remainingMillis + dayMillis - 1) / dayMillis);
        return remainingUsage / daysLeft;
    }
}
