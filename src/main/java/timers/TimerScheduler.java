package timers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs timers on one shared scheduler thread. A timer runs only the task registered for it in
 * {@link #timerMessages}; scheduling a timer that is already running restarts it.
 */
public final class TimerScheduler {

    public static final Map<RegularSyncTimer, TimerMessage> timerMessages = new ConcurrentHashMap<RegularSyncTimer, TimerMessage>();

    private static ScheduledExecutorService executor;

    public static void schedule(RegularSyncTimer timer) {
        schedule(timer, timer.initialDelayMillis);
    }

    public static synchronized void schedule(RegularSyncTimer timer, long delayMillis) {
        TimerMessage message = timerMessages.get(timer);
        if (message == null) {
            return;
        }
        cancel(timer);
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        timer.future = executor.scheduleAtFixedRate(message, delayMillis, timer.periodMillis, TimeUnit.MILLISECONDS);
        message.scheduled = true;
    }

    public static synchronized void cancel(RegularSyncTimer timer) {
        if (timer == null) {
            return;
        }
        if (timer.future != null) {
            timer.future.cancel(false);
            timer.future = null;
        }
        TimerMessage message = timerMessages.get(timer);
        if (message != null) {
            message.scheduled = false;
        }
    }
}
