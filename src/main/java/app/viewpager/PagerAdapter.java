/*
 * Base adapter for a view pager. Subclasses report a page count, match views to page objects, and
 * must override instantiateItem and destroyItem, whose defaults throw
 * UnsupportedOperationException. The pager's observer is stored under the adapter's own lock. The
 * update and data-change hooks do nothing by default, and getPageTitle returns null.
 */
package app.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public abstract class PagerAdapter {
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public DataSetObserver observer;

    public abstract int getCount();

    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);

    public void destroyItem(@NonNull Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void notifyDataSetChanged() {
    }

    /**
     * Replaces any previous observer; passing null clears it.
     */
    public final void setViewPagerObserver(DataSetObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }

    public void setPrimaryItem(@NonNull Object object) {
    }

    public void finishUpdate(@NonNull ViewGroup container) {
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void onStartUpdate() {
    }

    public void onFinishUpdate() {
    }
}
