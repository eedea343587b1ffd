/*
 * An ImageView that reads a primary and a secondary drawable resource id from attributes and, if
 * either is defined, shows the one chosen by primaryActive.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import com.velnovel.android.mdm.R;

public class TransitionImageView extends AppCompatImageView
{
    public int primaryImageRes;
    public int secondaryImageRes;
    public final boolean primaryActive;


    public TransitionImageView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        // primaryActive is final and true in both constructors; it is assigned before
        // loadImageResources, which reads it.
        primaryActive = true;

        loadImageResources(context,attrs);
    }

    public TransitionImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
        primaryActive = true;

        loadImageResources(context,attrs);
    }



    public final void loadImageResources(@NonNull Context context, AttributeSet attrs)
    {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,R.styleable.TransitionImageView,0,0);

        try
        {
            // -1 marks an attribute that is not set.
            primaryImageRes = array.getResourceId(R.styleable.TransitionImageView_primaryImage,-1);
            secondaryImageRes = array.getResourceId(R.styleable.TransitionImageView_secondaryImage,-1);
        }
        finally
        {
            array.recycle();
        }

        // Nothing is set when both ids are unset, so the view keeps any image it already has.
        boolean loadImage = (primaryImageRes != -1 || secondaryImageRes != -1);
        if(loadImage) setImageResource((primaryActive) ? primaryImageRes : secondaryImageRes);
    }
}
