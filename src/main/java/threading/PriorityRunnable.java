package threading;

import android.os.Process;

import androidx.annotation.NonNull;

/**
 * Used in conjunction with {@link NamedThreadFactory}, so threads will run at the default thread priority
 */
public final class PriorityRunnable implements Runnable {
    @NonNull
    public final Runnable target;

    public PriorityRunnable(@NonNull Runnable runnable) {
        target = runnable;
    }

    @Override
    public final void run() {
        // Set on the running thread itself, so the priority applies before the wrapped task
        // starts.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        target.run();
    }
}
