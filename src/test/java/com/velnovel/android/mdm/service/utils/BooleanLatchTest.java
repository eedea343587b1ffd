package com.velnovel.android.mdm.service.utils;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class BooleanLatchTest {

    /** A signal sent by another thread shortly after the wait began is received. */
    @Test
    public void waitReceivesLaterSignal() {
        final BooleanLatch latch = new BooleanLatch();
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                latch.signal();
            }
        }.start();
        assertTrue(latch.awaitSignal(5000));
    }
}
