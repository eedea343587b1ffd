package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows itself when an animation starts and can hide itself when it ends.
 */
public class MenuView extends LinearLayout {
    /**
     * Set the flag before starting an animation. Start shows the view only when not hiding, and
     * end sets it GONE only when hiding, so a hide animation plays while visible.
     */
    private boolean hideAfterAnimation;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        
        if (hideAfterAnimation) {
            setVisibility(View.GONE);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        
        if (!hideAfterAnimation) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flags whether or not this MenuView should hide itself after it finishes an animation.
     * 
     * @param hide Whether or not we should hide after animation finishes
     */
    public final void setHideAfterAnimation(boolean hide) {
        hideAfterAnimation = hide;
    }
}
