/*
 * A ViewPager whose swiping can be turned off through setPagingEnabled; it starts enabled. While
 * disabled it neither intercepts nor handles touches. While enabled, exceptions thrown by the
 * pager's own touch handling are logged as warnings instead of propagating.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.hibernation.Logger;

public class InfiniteViewPager extends ViewPager
{
    public boolean pagingEnabled;


    public InfiniteViewPager(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        pagingEnabled = true;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning false while disabled leaves every gesture to the child pages, so a swipe never
        // cancels them.
        return (getPagingEnabled()) ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev)
    {
        if(getPagingEnabled())
        {
            try
            {
                return super.onTouchEvent(ev);
            }
            catch(Exception e)
            {
                Logger.warn("InfiniteViewPager",Logger.format("Caught a touch event handler exception: %s",e.getMessage()));
            }
        }

        // Reached when paging is disabled or the superclass threw; false reports the event as not
        // consumed.
        return false;
    }

    @Override
    public final void k(int index, int pixels, float fraction)
    {
        super.k(index,pixels,fraction);
    }

    @Override
    public final void u(int value)
    {
        super.u(value);
    }

    @Override
    public int getCurrentItem()
    {
        return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item)
    {
        super.setCurrentItem(item);
    }

    private int getOffsetAmount()
    {
        return 0;
    }

    public void setParent(ViewGroup parent)
    {
    }

    public void setPagingEnabled(boolean enabled)
    {
        pagingEnabled = enabled;
    }

    public boolean getPagingEnabled()
    {
        return pagingEnabled;
    }
}
