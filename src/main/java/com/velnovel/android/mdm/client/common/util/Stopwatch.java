package com.velnovel.android.mdm.client.common.util;

import android.os.SystemClock;

/**
 * Measures running time; a pause keeps the time so far, a reset clears it.
 */
public class Stopwatch
{
   private long elapsedBeforeStart;
   private long startedAt;
   private boolean running;

   public void start()
   {
      if (!running)
      {
         startedAt = SystemClock.elapsedRealtime();
         running = true;
      }
   }

   public void pause()
   {
      if (running)
      {
         elapsedBeforeStart += SystemClock.elapsedRealtime() - startedAt;
         running = false;
      }
   }

   public void reset()
   {
      elapsedBeforeStart = 0;
      running = false;
   }

   public boolean isRunning()
   {
      return running;
   }

   public long getElapsedTime()
   {
      return running ? elapsedBeforeStart + SystemClock.elapsedRealtime() - startedAt : elapsedBeforeStart;
   }
}
