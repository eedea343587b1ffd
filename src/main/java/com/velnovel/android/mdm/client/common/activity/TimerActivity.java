/*
 * Runs a stopwatch screen: timerThread is never started as a thread; its run() is called directly
 * and reposts itself through the handler every 50 ms on the main thread, formatting the stopwatch
 * time into TimerFragment. onResume restarts ticking if the stopwatch is running, and pause, stop
 * and onPause remove the pending callback.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.os.Handler;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.fragment.TimerFragment;
import com.velnovel.android.mdm.client.common.interfaces.TimerListener;
import com.velnovel.android.mdm.client.common.util.Stopwatch;

import java.util.concurrent.TimeUnit;

public class TimerActivity extends DrawerActivity implements TimerListener
{
	private final static boolean showDrawerIndicator = true;
	private final static boolean enableDrawer = showDrawerIndicator;

	private TimerFragment timerFragment;
	private Stopwatch stopwatch;
	private Thread timerThread;
	private Handler handler;

	public TimerActivity()
	{
		super(R.string.Title_Timer, R.drawable.timer, showDrawerIndicator, enableDrawer, R.layout.phone_layout_list_view, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		timerFragment = new TimerFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, timerFragment).commit();

		// create a stopwatch
		stopwatch = new Stopwatch();
		handler = new Handler();
		// a runnable to pull time from stopwatch and update the time tracker display
		timerThread = new Thread()
		{
			@Override
			public void run()
			{
				// Example: 83,456 ms gives 1 minute, 83 − 60 = 23 seconds and 83,456 − 83,000 =
				// 456 ms, shown as "01:23:456".
				long millis = stopwatch.getElapsedTime();
				String displayTime = String.format("%02d:%02d:%03d",
						TimeUnit.MILLISECONDS.toMinutes(millis),
						TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)),
						TimeUnit.MILLISECONDS.toMillis(millis) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millis)));
				timerFragment.setDisplayTime(displayTime);
			    handler.postDelayed(this, 50);
			}
		};
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Ticks resume only when the stopwatch is still running, since onPause removed the
		// callback.
		if (stopwatch.isRunning())
		{
			timerThread.run();
		}
	}

	@Override
	public void onPause()
	{
		handler.removeCallbacks(timerThread);
		super.onPause();
	}

	@Override
	public final void onTimerToggled(boolean timerOn)
	{
		if (timerOn)
		{
			stopwatch.start();
			// run() executes on the calling thread, and later ticks come from the handler created
			// in onCreate until the callbacks are removed.
			handler.removeCallbacks(timerThread);
			timerThread.run();
		}
		else
		{
			stopwatch.pause();
			// Removing the callback freezes the display at the last shown time.
			handler.removeCallbacks(timerThread);
		}
	}

	@Override
	public final void onStopRequested()
	{
		// Resets the stopwatch and stops ticking; the display is not refreshed here.
		stopwatch.reset();
		handler.removeCallbacks(timerThread);
	}
}
