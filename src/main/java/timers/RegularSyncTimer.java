package timers;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A repeating timer: first fires after the initial delay, then once every period. It runs the
 * {@link TimerMessage} registered for it in {@link TimerScheduler#timerMessages}.
 */
public class RegularSyncTimer {

    public final long initialDelayMillis;
    public final long periodMillis;
    public ScheduledFuture<?> future;

    public RegularSyncTimer(long initialDelay, long period, TimeUnit unit) {
        this.initialDelayMillis = unit.toMillis(initialDelay);
        this.periodMillis = unit.toMillis(period);
    }

    public final void cancel() {
        TimerScheduler.cancel(this);
    }
}
