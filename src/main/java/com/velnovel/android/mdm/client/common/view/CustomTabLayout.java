package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // b applies style 1 (Typeface.BOLD) to a tab, c applies style 0 (Typeface.NORMAL), and a
        // does nothing.
        TabLayout.c_2 listener = new TabLayout.c_2() {
            @Override
            public void a() {}

            @Override
            public void b(g_2 tab) {
                setTabTypeface(tab, 1);
            }

            @Override
            public void c(g_2 tab) {
                setTabTypeface(tab, 0);
            }
        };
        if (!this.W.contains(listener))
            this.W.add(listener);
    }

    public static void setTabTypeface(g_2 tab, int style) {
        // A tab with no view is skipped.
        View tabView = tab.f;
        if (tabView != null) {
            // Requires the tab view's text1 child to be a CustomTextView. It sets SANS_SERIF,
            // replacing any custom font on that view.
            CustomTextView textView = (CustomTextView)tabView.findViewById(android.R.id.text1);
            textView.setTypeface(Typeface.SANS_SERIF, style);
        }
    }
}
