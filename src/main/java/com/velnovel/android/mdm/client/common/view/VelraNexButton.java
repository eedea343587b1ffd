/*
 * Button that keeps its parent class's custom typeface behaviour and adds nothing; each
 * constructor and setEnabled pass straight through to the parent.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class VelraNexButton
        extends CustomTypeFaceButton
{
    public VelraNexButton(Context context)
    {
        // Passes null attributes, so this view is built without any XML attributes.
        super(context, null);
        this.isEnabled();
    }

    public VelraNexButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.isEnabled();
    }

    public VelraNexButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }
}
