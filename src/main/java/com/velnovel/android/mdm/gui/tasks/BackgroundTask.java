package com.velnovel.android.mdm.gui.tasks;

/**
 * Work a ScreenFactory runs: runInBackground() on its worker thread, then onTaskComplete() on the
 * main thread.
 */
public abstract class BackgroundTask
{
    protected abstract Object runInBackground() throws InterruptedException;

    protected abstract void onTaskComplete();

    /** Runs the background part; false when it was interrupted. */
    public final boolean run() throws InterruptedException
    {
        runInBackground();
        return true;
    }

    public final void complete()
    {
        onTaskComplete();
    }
}
