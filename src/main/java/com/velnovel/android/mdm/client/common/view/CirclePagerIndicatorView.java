package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of dots, one per page, the current page's dot filled. Moving on fades the old dot out and
 * the new one in.
 */
public class CirclePagerIndicatorView extends LinearLayout
{
   private static final float INACTIVE_ALPHA = 0.3f;

   public int numberOfPages;
   public final List<View> indicatorViews = new ArrayList<View>();
   private int currentItem;
   private long animationDuration;

   public CirclePagerIndicatorView(Context context)
   {
      this(context, null);
   }

   public CirclePagerIndicatorView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      setOrientation(HORIZONTAL);
      setGravity(Gravity.CENTER);
   }

   public void setNumberOfPages(int pages)
   {
      numberOfPages = pages;
      removeAllViews();
      indicatorViews.clear();
      int size = Math.round(8 * getResources().getDisplayMetrics().density);
      for (int i = 0; i < pages; i++)
      {
         View dot = new View(getContext());
         GradientDrawable circle = new GradientDrawable();
         circle.setShape(GradientDrawable.OVAL);
         circle.setColor(0xFF1E88E5);
         dot.setBackground(circle);
         LayoutParams params = new LayoutParams(size, size);
         params.setMargins(size / 2, 0, size / 2, 0);
         addView(dot, params);
         indicatorViews.add(dot);
      }
      setCurrentItem(Math.min(currentItem, Math.max(0, pages - 1)));
   }

   public void setAnimationDuration(long duration)
   {
      animationDuration = duration;
   }

   public int getCurrentItem()
   {
      return currentItem;
   }

   public void setCurrentItem(int item)
   {
      currentItem = item;
      for (int i = 0; i < indicatorViews.size(); i++)
      {
         indicatorViews.get(i).setAlpha(i == item ? 1f : INACTIVE_ALPHA);
      }
   }

   public void animateIndicator(View from, View to)
   {
      from.animate().alpha(INACTIVE_ALPHA).setDuration(animationDuration);
      to.animate().alpha(1f).setDuration(animationDuration);
   }

   /** Steps back one page, as the user goes back a step. */
   public void showPreviousPage()
   {
      if (currentItem > 0)
      {
         animateIndicator(indicatorViews.get(currentItem), indicatorViews.get(currentItem - 1));
         setCurrentItem(currentItem - 1);
      }
   }
}
