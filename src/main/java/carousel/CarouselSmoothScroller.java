/*
 * Smooth scroller for a Material CarouselLayoutManager that takes scroll distances from the layout
 * manager's own offset values instead of from view bounds. It moves along the horizontal axis
 * only.
 */
package carousel;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends LinearSmoothScroller {
    public final CarouselLayoutManager layoutManager;

    @Override
    public final int calculateDxToMakeVisible(View view, int snapPreference) {
        CarouselLayoutManager layoutManager = this.layoutManager;
        // snapPreference is ignored; the distance comes only from the layout manager and the given
        // view.
        return (int) (layoutManager.A - layoutManager.V0(layoutManager.F.a, RecyclerView.m_2.O(view)));
    }

    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        CarouselLayoutManager layoutManager = this.layoutManager;
        com.google.android.material.carousel.b_2 state = layoutManager.F;
        // No vector can be computed before the layout manager's F is set, so null is returned.
        if (state == null) {
            return null;
        }
        return new PointF(layoutManager.V0(state.a, targetPosition) - layoutManager.A, 0.0f);
    }

    public CarouselSmoothScroller(CarouselLayoutManager carouselLayoutManager, Context context) {
        super(context);
        this.layoutManager = carouselLayoutManager;
    }
}
