package com.velnovel.android.mdm.gui.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless carousel adapter: repeats the pages of the wrapped adapter so CarouselPager can scroll
 * both ways from its virtual offset; position p shows page p modulo the real count.
 */
public class CarouselAdapter extends PagerAdapter
{
    private final PagerAdapter adapter;

    public CarouselAdapter(PagerAdapter adapter)
    {
        this.adapter = adapter;
    }

    public int getRealCount()
    {
        return adapter.getCount();
    }

    @Override
    public int getCount()
    {
        return getRealCount() == 0 ? 0 : getRealCount() * 20000;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public void startUpdate(ViewGroup container)
    {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        adapter.setPrimaryItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState()
    {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        adapter.restoreState(state, loader);
    }
}
