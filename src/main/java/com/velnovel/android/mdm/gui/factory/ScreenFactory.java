package com.velnovel.android.mdm.gui.factory;

import com.velnovel.android.mdm.gui.tasks.BackgroundTask;

/**
 * Queue of the screens' background tasks.
 */
public interface ScreenFactory
{
    void submit(BackgroundTask task);
}
