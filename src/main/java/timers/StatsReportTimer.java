package timers;

import java.util.concurrent.TimeUnit;

/**
 * Timer for the stats report: fires once every period, the first time one period after it is
 * scheduled unless a delay is given.
 */
public class StatsReportTimer extends RegularSyncTimer {

    public StatsReportTimer(long period, TimeUnit unit) {
        super(period, period, unit);
    }
}
