package threading;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} that creates threads with a given name, running at Android's default thread priority.
 */
public final class NamedThreadFactory implements ThreadFactory {
    @NonNull
    public final ThreadFactory mDefaultFactory;
    @NonNull
    public final String mThreadName;

    /**
     * Constructs a {@link NamedThreadFactory}
     *
     * @param threadName  that threads will be named with
     */
    public NamedThreadFactory(@NonNull String threadName) {
        mDefaultFactory = Executors.defaultThreadFactory();
        mThreadName = threadName;
    }

    @NonNull
    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        // Wrapping each task in PriorityRunnable resets the thread to the default priority before
        // the task runs, whatever priority the default factory gave it.
        final Thread thread = mDefaultFactory.newThread(new PriorityRunnable(runnable));
        // Every thread from one factory gets this exact name; names are not numbered.
        thread.setName(mThreadName);
        return thread;
    }
}
