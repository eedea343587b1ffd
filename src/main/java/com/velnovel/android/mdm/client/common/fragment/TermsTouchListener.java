package com.velnovel.android.mdm.client.common.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the terms check box once the terms are accepted: it takes every touch, so the box stays
 * checked and the acceptance cannot be taken back on this screen.
 */
public class TermsTouchListener implements View.OnTouchListener {

    public final UpdateTermsFragment fragment;

    public TermsTouchListener(UpdateTermsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
