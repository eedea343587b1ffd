package com.velnovel.android.mdm.gui.factory;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velnovel.android.mdm.gui.tasks.BackgroundTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the tasks one at a time on a worker thread and completes each on the main thread.
 */
public class DefaultScreenFactory implements ScreenFactory
{
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void submit(final BackgroundTask task)
    {
        executor.execute(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    task.run();
                }
                catch (InterruptedException e)
                {
                    Log.w("DefaultScreenFactory", "task interrupted");
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        task.complete();
                    }
                });
            }
        });
    }
}
