/*
 * Applies window insets to a view pager and then to its pages. The pager handles the insets itself
 * first. If that consumes them, they are returned at once. Otherwise the same insets go to every
 * child, and the pager returns them with each side reduced to the smallest value seen.
 */
package app.viewpager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import p0.ContinueClickListener;
import p0.ViewAnimatorCompat;
import p0.WindowInsetsWrapper;

public final class PagerInsetsListener implements ContinueClickListener {
    public final ViewPager pager;
    /**
     * Scratch rectangle reused across calls instead of being allocated each time.
     */
    public final Rect insetsRect;

    public PagerInsetsListener(ViewPager viewPager) {
        this.pager = viewPager;
        this.insetsRect = new Rect();
    }

    @Override
    public final WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        WindowInsetsWrapper applied = ViewAnimatorCompat.onApplyWindowInsets(view, insets);
        if (applied.impl.isConsumed()) {
            return applied;
        } else {
            int left = applied.getLeftInset();
            Rect rect = this.insetsRect;
            rect.left = left;
            rect.top = applied.getTopInset();
            rect.right = applied.getRightInset();
            rect.bottom = applied.getBottomInset();
            ViewPager viewPager = this.pager;
            int childCount = viewPager.getChildCount();
            // Dispatch the insets to every child and keep the smallest result per side
            for (int i = 0; i < childCount; i++) {
                // Each child receives the pager's insets, not the running minimum, so one page's
                // consumption does not reduce what the next page gets. For example, with top 48
                // and children returning 0 and 48, rect.top ends at 0.
                WindowInsetsWrapper childInsets = ViewAnimatorCompat.dispatchApplyWindowInsets(viewPager.getChildAt(i), applied);
                rect.left = Math.min(childInsets.getLeftInset(), rect.left);
                rect.top = Math.min(childInsets.getTopInset(), rect.top);
                rect.right = Math.min(childInsets.getRightInset(), rect.right);
                rect.bottom = Math.min(childInsets.getBottomInset(), rect.bottom);
            }
            return applied.replaceInsets(rect.left, rect.top, rect.right, rect.bottom);
        }
    }
}
