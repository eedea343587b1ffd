/*
 * ViewPager whose page indexes, as given by callers, are shifted into a middle region of a
 * CarouselAdapter's repeated pages, so the carousel can scroll in both directions.
 */
package com.velnovel.android.mdm.gui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

@SuppressWarnings("boxing")
public class CarouselPager extends ViewPager
{
    public CarouselPager(Context context)
    {
        super(context);
    }

    public CarouselPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    final public void setAdapterAtPosition(CarouselAdapter adapter, int position)
    {
        // The adapter is set first because setCurrentItem reads it through getVirtualOffset.
        super.setAdapter(adapter);
        setCurrentItem(position);
    }

    @Override
    final public void setCurrentItem(int item)
    {
        super.setCurrentItem(getVirtualOffset() + item);

    }

    @Override
    final public void setCurrentItem(int item, boolean smoothScroll)
    {
        super.setCurrentItem(getVirtualOffset() + item, smoothScroll);
    }

    // Offset into the repeated pages so the carousel can scroll both ways
    private int getVirtualOffset()
    {
        // With 5 real items the offset is 50000, so setCurrentItem(2) selects virtual page 50002.
        // The adapter must already be set and must be a CarouselAdapter.
        return ((CarouselAdapter) getAdapter()).getRealCount() * 10000;
    }
}
