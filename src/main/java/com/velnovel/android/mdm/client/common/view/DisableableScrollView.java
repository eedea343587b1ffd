/*
 * A ScrollView whose touch interception can be switched off and on through setTouchEventsEnabled;
 * both constructors start it enabled.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DisableableScrollView extends ScrollView
{
    public boolean touchEventsEnabled;


    public DisableableScrollView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        touchEventsEnabled = true;
    }

    public DisableableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
        touchEventsEnabled = true;
    }



    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // When disabled, returning true takes every gesture from the children, which get a cancel;
        // the events then go to this ScrollView's own onTouchEvent.
        return (touchEventsEnabled) ? super.onInterceptTouchEvent(ev) : true;
    }



    public void setTouchEventsEnabled(boolean enabled)
    {
        this.touchEventsEnabled = enabled;
    }
}
