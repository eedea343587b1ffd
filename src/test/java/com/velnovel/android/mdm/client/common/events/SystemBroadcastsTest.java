package com.velnovel.android.mdm.client.common.events;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastsTest {

    /** A clock or locale change from the system reaches the screens' ClientEvents observers. */
    @Test
    public void timeAndLocaleChangesSignalClientEvents() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger time = new AtomicInteger();
        AtomicInteger locale = new AtomicInteger();
        Observer timeObserver = (o, arg) -> time.incrementAndGet();
        Observer localeObserver = (o, arg) -> locale.incrementAndGet();
        ClientEvents.systemTimeChanged.addObserver(timeObserver);
        ClientEvents.systemLocaleChanged.addObserver(localeObserver);
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, time.get());
            assertEquals(0, locale.get());

            context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, locale.get());
        } finally {
            ClientEvents.systemTimeChanged.deleteObserver(timeObserver);
            ClientEvents.systemLocaleChanged.deleteObserver(localeObserver);
        }
    }

    /** The store's install-referrer broadcast keeps its referrer; one without it keeps the old value. */
    @Test
    public void installReferrerIsStored() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("other", "x"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=test", context.getSharedPreferences("mdm_preferences", 0).getString("install_referrer", null));
    }
}
