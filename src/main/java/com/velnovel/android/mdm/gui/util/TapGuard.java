package com.velnovel.android.mdm.gui.util;

/**
 * Lets one tap through until release(): a second tap on the same action meanwhile is ignored.
 */
public class TapGuard
{
    private boolean busy;

    /** True for the first tap (which takes the guard), false while it is taken. */
    public synchronized boolean isAllowed()
    {
        if (busy)
        {
            return false;
        }
        busy = true;
        return true;
    }

    public boolean shouldIgnore()
    {
        return !isAllowed();
    }

    public synchronized void release()
    {
        busy = false;
    }
}
