/*
 * Keeps the secondary button's text color in step with its enabled state. The color is resolved
 * from the theme right after construction and again whenever setEnabled changes the state. The
 * current code resolves the same inverted button text attribute in both states.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.utils.ThemeResources;

/**
 * Class that stylizes the secondary button.
 */
public class VelraNexButtonSecondary extends CustomTypeFaceButton
{
    public VelraNexButtonSecondary(Context context)
    {
        super(context);
        refreshTextColor();
    }

    public VelraNexButtonSecondary(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        refreshTextColor();
    }

    public VelraNexButtonSecondary(Context context, AttributeSet attrs, int defterFtyle)
    {
        super(context, attrs, defterFtyle);
        refreshTextColor();
    }

    /**
     * Called only after the super constructor returns, so isEnabled reports the state the parent
     * set up.
     */
    private void refreshTextColor()
    {
        if(isEnabled())
        {
            applyEnabledColor();
        }
        else
        {
            applyDisabledColor();
        }
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        // The parent is updated before the color, so anything the parent does with the enabled
        // state happens first.
        super.setEnabled(enabled);
        
        if(enabled)
        {
            applyEnabledColor();
        }
        else
        {
            applyDisabledColor();
        }
    }
    
    private void applyEnabledColor()
    {
        setTextColor(ThemeResources.resolveColor(getContext(), R.attr.button_text_inverted)); 
    }
    
    private void applyDisabledColor()
    {

        setTextColor(ThemeResources.resolveColor(getContext(), R.attr.button_text_inverted)); 
    }
}
