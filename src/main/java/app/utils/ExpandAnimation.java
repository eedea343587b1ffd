/*
 * Animates a view group open from one pixel to its measured natural height over 200 ms, then
 * leaves its height as wrap_content.
 */
package app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    @Override
    public final boolean willChangeBounds() {
        return true;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight;
        // The last frame switches to WRAP_CONTENT rather than the measured value so the view can
        // still resize if its content changes; before that, a target of 300 at time 0.5 gives 150.
        if (interpolatedTime == 1) {
            newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            newHeight = (int) (targetHeight * interpolatedTime);
        }
        view.getLayoutParams().height = newHeight;
        view.
                requestLayout();
    }

    public ExpandAnimation(ViewGroup v) {
        super();
        view = v;
        // Measuring at the parent's exact width gives the height the content needs when wrapped at
        // that width; with no View parent the width is unconstrained.
        int widthSpec = view.getParent() instanceof View
                ? View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        setDuration(200);
    }
}
