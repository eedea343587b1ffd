package com.velnovel.android.mdm.client.common.interfaces;

/**
 * The timer screen's controls.
 */
public interface TimerListener
{
   void onTimerToggled(boolean timerOn);

   void onStopRequested();
}
