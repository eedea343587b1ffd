/*
 * A button whose text color follows its enabled state: the highlight color when enabled and the
 * inverted button text color when disabled. Each constructor applies the color once after the
 * parent is built, and setEnabled applies it again on every change.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.utils.ThemeResources;

public class OnBoardingButton extends CustomTypeFaceButton
{
    public OnBoardingButton(Context context)
    {
        super(context);
        applyHighlightColor();
    }

    public OnBoardingButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyHighlightColor();
    }

    public OnBoardingButton(Context context, AttributeSet attrs, int defterFtyle)
    {
       super(context, attrs, defterFtyle);
       applyHighlightColor();
    }
    
    /**
     * Applied in every constructor, after the super constructor has applied the layout's enabled
     * state, so the color matches that state before any later setEnabled call.
     */
    private void applyHighlightColor()
    {
        setTextColor(ThemeResources.resolveColor(getContext(), isEnabled() ? R.attr.highlight : R.attr.button_text_inverted));
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        // The parent's state changes first. The color choice below then matches
        // applyHighlightColor, so a button built enabled looks the same as one enabled later.
        super.setEnabled(enabled);
        
        if(enabled)
        {
            setTextColor(ThemeResources.resolveColor(getContext(), R.attr.highlight));
        }
        else
        {
            setTextColor(ThemeResources.resolveColor(getContext(), R.attr.button_text_inverted));
        }
    }
}
