/*
 * View that adds nothing to View's own drawing but, on each draw, reports its measured width to an
 * optional delegate set through setDelegate.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class DateBubbleLineView extends View {

    private com.velnovel.android.mdm.client.common.interfaces.e						mDelegate;

    public DateBubbleLineView(Context context) {
        super(context);
    }

    public DateBubbleLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DateBubbleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate( com.velnovel.android.mdm.client.common.interfaces.e pographDelegate) {
        mDelegate = pographDelegate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no delegate, drawing still completes and the width simply goes unreported; because
        // it is read at draw time, the width reflects the latest measure pass.
        if( mDelegate != null ){
            mDelegate.a( getMeasuredWidth() );
        }

    }

}
