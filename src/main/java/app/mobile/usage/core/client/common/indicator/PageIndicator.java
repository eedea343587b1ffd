package app.mobile.usage.core.client.common.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * A page indicator bound to a ViewPager; it follows the pager through the page change callbacks.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{
    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
