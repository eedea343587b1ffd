package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    private static TimerActivity open() throws Exception {
        StartedServices.run();
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String time(TimerActivity activity) {
        return ((TextView) activity.findViewById(R.id.timer_time)).getText().toString();
    }

    /** Start runs the stopwatch: after 2.5 s the screen shows 00:02 and some milliseconds. */
    @Test
    public void startShowsRunningTime() throws Exception {
        TimerActivity activity = open();
        activity.findViewById(R.id.timer_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(time(activity), time(activity).startsWith("00:02:"));
    }

    /** Pause freezes the time shown; stop clears it, and later ticks do not bring it back. */
    @Test
    public void pauseFreezesAndStopClears() throws Exception {
        TimerActivity activity = open();
        activity.findViewById(R.id.timer_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        activity.findViewById(R.id.timer_toggle).performClick();
        String paused = time(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, time(activity));

        activity.findViewById(R.id.timer_stop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:000", time(activity));
    }
}
