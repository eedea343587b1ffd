/*
 * Timeout action posted by TimeoutScheduler.schedule. It marks the connection cancelled,
 * disconnects it if it is open, removes it from the pending map and lets the scheduler quit its
 * thread once nothing is pending.
 */
package app.http;

public final class ScheduledTimeout implements Runnable {
    public final TimeoutScheduler scheduler;
    public final HttpConnection connection;

    public ScheduledTimeout(TimeoutScheduler scheduler, HttpConnection connection) {
        this.scheduler = scheduler;
        this.connection = connection;
    }

    @Override
    public final void run() {
        // Takes the scheduler's monitor, the one its synchronized methods use, so these steps
        // cannot interleave with schedule or cancel.
        synchronized (scheduler) {
            connection.cancelled = true;
            if (connection.connection != null) {
                connection.connection.disconnect();
            }
            scheduler.pending.remove(connection);
            scheduler.stopIfIdle();
        }
    }
}
