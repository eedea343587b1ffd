package com.velnovel.android.mdm.service.utils;

// The purpose of this class is to provide a simple mechanism to wait for a delayed signal (similar to a semaphore).
// However, since it uses an internal boolean to signal "completed", it does not suffer from the pitfall of failing
// sporadically due to a signal happening before the corresponding wait.
// This mechanism is helpful for local operations that happen asynchronously on some thread, the signal allows the calling thread
// to know that the blocking operation is completed.
// This latch also has timeout built-in, for scenarios where a signal may never come or the operation takes too long.
// However, does NOT work as a cross-process boolean.
public final class BooleanLatch
{
    // Instance Variables
    public boolean signaled;

    // Constructors
    public BooleanLatch()
    {
        signaled = false;
    }

    // Reset the latch to an unsignaled state.
    // Call before using with asynchronous operations.
    public final synchronized void reset()
    {
        // Call before starting the operation, or a signal left from an earlier run makes the wait
        // succeed at once.
        signaled = false;
    }

    // Signal completion
    // This will signal to other threads that the operation has completed.
    public final synchronized void signal()
    {
        // The flag keeps a signal sent before anyone waits, and notifyAll wakes every waiting
        // thread.
        signaled = true;
        this.notifyAll();
    }

    // Waits for a signal until the given timeout (in milliseconds) expires and returns whether it was recieved.
    public final synchronized boolean awaitSignal(long timeout)
    {
        long endTime = System.currentTimeMillis() + timeout;
        // Re-checks the flag after each wake-up, because wait() can return spuriously or be
        // interrupted. Interrupts are swallowed until the deadline passes.
        while(!signaled)
        {
            long remaining = endTime - System.currentTimeMillis();
            if(remaining > 0)
            {
                try
                {
                    this.wait(remaining);
                }
                catch (InterruptedException ie)
                {
                    // ignore unless we are interested in a signal and never got it.
                }
            }
            else
            {
                // timeout has expired
                break;
            }
        }
        return signaled;
    }
}
