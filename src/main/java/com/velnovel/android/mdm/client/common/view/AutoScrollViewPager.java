/*
 * Makes a ViewPager advance by itself on a timer. A handler holding the pager weakly receives
 * message 0. It then stretches the next page animation by durationFactor, moves one page forward
 * (wrapping to the first) and queues the next tick for the animation time plus interval. init
 * swaps the pager's internal scroller for a DurationScroller through reflection. Any touch cancels
 * the timer, and startAutoScroll must be called to begin or resume.
 */
package com.velnovel.android.mdm.client.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager
{
   public static class AutoScrollHandler extends Handler
   {
      /**
       * The weak reference lets the pager be collected while a delayed tick is still queued; the
       * tick then finds null and the cycle stops.
       */
      public final WeakReference<AutoScrollViewPager> pagerRef;

      public AutoScrollHandler(AutoScrollViewPager pager)
      {
         pagerRef = new WeakReference<>(pager);
      }

      @Override
      public void handleMessage(Message msg)
      {
         super.handleMessage(msg);

         switch (msg.what)
         {
            case 0:
               AutoScrollViewPager pager = pagerRef.get();

               if ((pager != null) && (pager.scroller != null))
               {
                  // Set just before scrolling so this page change is stretched; with factor 2.5 a
                  // requested 200 ms scroll runs 500 ms.
                  pager.scroller.durationMultiplier = pager.durationFactor;
                  pager.scrollToNext();
                  // After a smooth page change getDuration holds the stretched time, so 500 ms
                  // plus the default interval queues the next tick 3250 ms later.
                  long nextDelay = pager.scroller.getDuration() + pager.interval;
                  pager.scheduleNext(nextDelay);
               }

               break;
         }
      }
   }

   public class DurationScroller extends Scroller
   {
      public double durationMultiplier = 1.0;

      public DurationScroller(Context context, Interpolator interpolator)
      {
         super(context, interpolator);
      }

      @Override
      public void startScroll(int startX, int startY, int dx, int dy, int duration)
      {
         // Every duration ViewPager requests is scaled here and truncated to int.
         super.startScroll(startX, startY, dx, dy, (int) (durationMultiplier * duration));
      }

   }

   public Handler scrollHandler;
   public long interval = 2750L;
   public double durationFactor = 2.5;
   public DurationScroller scroller;

   public AutoScrollViewPager(Context context)
   {
      super(context);
      init();
   }

   public AutoScrollViewPager(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      init();
   }

   public final void init()
   {
      scrollHandler = new AutoScrollHandler(this);

      // Replace the pager's internal scroller so the scroll duration can be scaled
      try
      {
         // If either lookup fails the exception is swallowed and scroller stays null, which makes
         // startAutoScroll and the tick handler do nothing.
         Field scrollerField = ViewPager.class.getDeclaredField("n");
         scrollerField.setAccessible(true);

         Field interpolatorField = ViewPager.class.getDeclaredField("j0");
         interpolatorField.setAccessible(true);

         // The interpolator field is static, hence the null receiver.
         scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
         scrollerField.set(this, scroller);
      }
      catch (IllegalAccessException | NoSuchFieldException e)
      {
         // Do nothing
      }

      setupTouchListener();
   }

   public void scrollToNext()
   {
      PagerAdapter adapter = getAdapter();

      int currentItem = getCurrentItem();
      int totalItems = (adapter != null) ? adapter.getCount() : -1;

      // With no adapter or at most one page nothing moves, though a running tick still reschedules
      // itself.
      if ((adapter == null) || (totalItems <= 1))
      {
         return;
      }

      int nextItem = currentItem + 1;

      if (nextItem < 0)
      {
         setCurrentItem(totalItems - 1, true);
      }
      else if (nextItem == totalItems)
      {
         // Moving past the last page wraps to the first, e.g. with 3 pages item 2 goes to 0.
         setCurrentItem(0, true);
      }
      else
      {
         setCurrentItem(nextItem, true);
      }
   }

   public final void scheduleNext(long delay)
   {
      // Clearing pending ticks first keeps at most one queued, so repeated calls do not speed up
      // the cycle.
      scrollHandler.removeMessages(0);
      scrollHandler.sendEmptyMessageDelayed(0, delay);
   }

   @SuppressLint("ClickableViewAccessibility")
   public void setupTouchListener()
   {
      setOnTouchListener(new OnTouchListener()
      {
         @Override
         public boolean onTouch(View v, MotionEvent event)
         {
            // Returning false leaves the event to the pager so swiping still works; the timer
            // stays off until startAutoScroll runs again.
            stopAutoScroll();
            return false;
         }
      });
   }


   public void startAutoScroll()
   {
      if (scroller == null)
      {
         return;
      }

      // Dividing by durationFactor undoes the stretch of the last tick, e.g. a 500 ms scroll gives
      // 2750 + 200 = 2950 ms before the first tick.
      long delay = (long) (interval + (scroller.getDuration() / durationFactor));

      scrollHandler.removeMessages(0);
      scrollHandler.sendEmptyMessageDelayed(0, delay);

   }

   /**
    * cancel scroll timer
    */
   public void stopAutoScroll()
   {
      scrollHandler.removeMessages(0);
   }


   /**
    * set auto scroll time in milliseconds
    *
    * @param interval delay in milliseconds between automatic page changes
    */
   public void setInterval(long interval)
   {
      // Applies from the next scheduling; a tick already queued keeps its delay.
      this.interval = interval;
   }
}
