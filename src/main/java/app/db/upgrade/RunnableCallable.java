package app.db.upgrade;

import java.util.concurrent.Callable;

/**
 * Lets a scheduled task (a Runnable) run where a Callable is needed. It always returns null, and exceptions from
 * run propagate.
 */
public final class RunnableCallable implements Callable {

    public final Runnable task;

    public RunnableCallable(Runnable scheduledTask) {
        task = scheduledTask;
    }

    public final Object call() throws Exception {
        task.run();
        return null;
    }
}
