/*
 * A TabLayout that bolds the label of the selected tab and sets unselected labels back to normal
 * weight, through a listener its constructor registers. Only tabs whose custom view holds a
 * CustomTextView with the id android.R.id.text1 change style. Tabs without a custom view are left
 * as they are.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so the listener is registered in only one constructor.
        this(context, attrs, 0);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Selecting applies style 1 (Typeface.BOLD) to a tab, unselecting applies style 0
        // (Typeface.NORMAL), and reselecting does nothing.
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(Tab tab) {}

            @Override
            public void onTabSelected(Tab tab) {
                setTabTypeface(tab, 1);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                setTabTypeface(tab, 0);
            }
        };
        addOnTabSelectedListener(listener);
    }

    public static void setTabTypeface(Tab tab, int style) {
        // getCustomView returns null for a tab built without a custom view, and the check skips
        // it. A text1 view that is not a CustomTextView throws ClassCastException, and a missing
        // text1 throws NullPointerException.
        View tabView = tab.getCustomView();
        if (tabView != null) {
            CustomTextView textView = (CustomTextView)tabView.findViewById(android.R.id.text1);
            // Typeface.SANS_SERIF replaces whatever font the CustomTextView loaded from its
            // attribute.
            textView.setTypeface(Typeface.SANS_SERIF, style);
        }
    }
}
