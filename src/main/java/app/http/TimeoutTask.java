/*
 * Performs the same timeout steps as ScheduledTimeout, but does not take the scheduler's lock
 * around them; only the stopIfIdle call is itself synchronized.
 */
package app.http;

public final class TimeoutTask implements Runnable {
    public final TimeoutScheduler scheduler;
    public final HttpConnection connection;

    public TimeoutTask(TimeoutScheduler scheduler, HttpConnection connection) {
        this.scheduler = scheduler;
        this.connection = connection;
    }

    @Override
    public final void run() {
        connection.cancelled = true;
        if (connection.connection != null) {
            connection.connection.disconnect();
        }
        scheduler.pending.remove(connection);
        scheduler.stopIfIdle();
    }
}
