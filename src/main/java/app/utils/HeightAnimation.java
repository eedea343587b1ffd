/*
 * Animates a view's height over 200 ms, expanding it in mode 0 and collapsing it in any other
 * mode. Each frame writes directly into the view's own layout params object.
 */
package app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightAnimation extends Animation {
    public final ViewGroup.LayoutParams layoutParams;
    public final int mode;
    public int startHeight;
    public final View view;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transform) {
        super.applyTransformation(interpolatedTime, transform);
        // Before the last frame, a startHeight of 200 at time 0.25 gives 50 when expanding and 150
        // when collapsing. At the end an expanding view goes to wrap_content, while a collapsing
        // one is set to GONE and keeps its last height.
        if (interpolatedTime < 1.0f) {
            if (this.mode == 0) {
                this.layoutParams.height = (int) (((float) this.startHeight) * interpolatedTime);
            } else {
                this.layoutParams.height = (int) (((float) this.startHeight) * (1.0f - interpolatedTime));
            }
            this.view.requestLayout();
        } else if (this.mode == 0) {
            this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.view.requestLayout();
        } else {
            this.view.setVisibility(View.GONE);
        }
    }

    public HeightAnimation(View view, int mode) {
        this.view = view;
        // Read before the params are changed, so this is the view's current laid-out height.
        this.startHeight = view.getHeight();
        this.layoutParams = view.getLayoutParams();
        this.mode = mode;
        setDuration(200);
        if (mode == 0) {
            this.layoutParams.height = 0;
        } else {
            this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        view.setVisibility(View.VISIBLE);
    }
}
