/*
 * Draws one circle per unique page in a horizontal row, filling the circle of the current page and
 * outlining the rest. setViewPager registers the view as the pager's page-change listener. Each
 * scroll callback maps the pager position onto the circles with a modulo and redraws. Every
 * callback is also passed on to an optional second listener. setUniquePages must receive a nonzero
 * count before the pager scrolls, because the modulo divides by it.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velnovel.android.mdm.R;
import app.mobile.usage.core.client.common.indicator.PageIndicator;

public class MdmCircleViewPagerIndicator extends View implements PageIndicator
{
   public ViewPager viewPager;
   public ViewPager.OnPageChangeListener pageChangeListener;

   public int uniquePages;

   public int currentPage;
   public final float spacing;
   public final float radius;
   public final float centerY;

   public final Paint strokePaint = new Paint();
   public final Paint fillPaint = new Paint();

   public MdmCircleViewPagerIndicator(Context context)
   {
      this(context, null);
   }

   public MdmCircleViewPagerIndicator(Context context, AttributeSet attrs)
   {
      super(context, attrs);

      Resources.Theme theme = context.getTheme();
      // With the one-argument constructor attrs is null, so every value below falls back to its
      // default.
      TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.IndicatorViewFlipper, 0, 0);

      int fillColor;
      int strokeColor;

      try
      {
         // Indices refer to R.styleable.IndicatorViewFlipper. getDimension returns pixels, and the
         // defaults apply when an attribute is absent.
         spacing = ta.getDimension(R.styleable.IndicatorViewFlipper_indicatorSpacing, 4.0f);
         radius = ta.getDimension(R.styleable.IndicatorViewFlipper_indicatorRadius, 4.0f);
         centerY = ta.getDimension(R.styleable.IndicatorViewFlipper_indicatorCenterY, 0.0f);
         fillColor = ta.getColor(R.styleable.IndicatorViewFlipper_indicatorFillColor, Color.BLACK);
         strokeColor = ta.getColor(R.styleable.IndicatorViewFlipper_indicatorStrokeColor, Color.BLACK);
      }
      finally
      {
         // release the TypedArray so that it can be reused.
         ta.recycle();
      }

      // Both colors default to black, so without attributes the current circle differs from the
      // others only by being filled.
      fillPaint.setColor(fillColor);
      fillPaint.setStyle(Paint.Style.FILL);

      strokePaint.setColor(strokeColor);
      strokePaint.setStyle(Paint.Style.STROKE);
   }

   @Override
   public void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);

      // Starts at half the view width minus half the row length n*(2r+s)-s. With width 100, radius
      // 4, spacing 4 and 3 pages that is 50 - 16 = 34, and each later circle steps 12 to the
      // right.
      float centerX = (getWidth() / 2) - ((radius * 2 + spacing) * uniquePages - spacing) / 2.0f;

      canvas.save();

      for (int i = 0; i < uniquePages; i++)
      {
         canvas.drawCircle(centerX, centerY, radius, i == getCurrentItem() ? fillPaint : strokePaint);
         centerX += radius * 2 + spacing;
      }

      canvas.restore();
   }

   public int getCurrentItem()
   {
      return currentPage;
   }

   /**
    * The item is stored as given, without the modulo applied in onPageScrolled.
    */
   public void setCurrentItem(int item)
   {
      if (viewPager == null)
      {
         throw new IllegalStateException("ViewPager has not been bound.");
      }

      viewPager.setCurrentItem(item);
      currentPage = item;
      invalidate();
   }

   public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
   {
      pageChangeListener = listener;
   }

   public void setViewPager(ViewPager view)
   {
      // Rebinding the same pager returns early, so the listener is not added twice.
      if (viewPager == view)
      {
         return;
      }

      if (viewPager != null)
      {
         viewPager.removeOnPageChangeListener(this);
      }

      if (view.getAdapter() == null)
      {
         throw new IllegalStateException("ViewPager does not have adapter instance.");
      }

      viewPager = view;
      viewPager.addOnPageChangeListener(this);
      invalidate();
   }

   public void setUniquePages(int count)
   {
      // Does not redraw; the new count shows on the next invalidate.
      this.uniquePages = count;
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
   {
      // Maps pager positions onto the circles, e.g. position 7 with 3 unique pages highlights
      // circle 1; a count of 0 throws ArithmeticException.
      currentPage = position % uniquePages;
      invalidate();

      if (pageChangeListener != null)
      {
         pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
   }

   @Override
   public void onPageScrollStateChanged(int state)
   {
      if (pageChangeListener != null)
      {
         pageChangeListener.onPageScrollStateChanged(state);
      }
   }

   @Override
   public void onPageSelected(int i)
   {
      if (pageChangeListener != null)
      {
         pageChangeListener.onPageSelected(i);
      }
   }
}
