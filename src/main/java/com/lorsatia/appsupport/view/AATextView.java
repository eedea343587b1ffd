package com.lorsatia.appsupport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sdk.support.R;
import com.sdk.support.fonts.Fonts;

import java.util.Locale;

/**
 * TextView that applies the custom font given by its typeface attribute.
 */

public class AATextView extends AppCompatTextView {
    /**
     * AATextView simple constructor.
     *
     * @param context application context.
     */
    public AATextView(Context context) {
        super(context);
    }


    /**
     * AATextView attribute set constructor.
     *
     * @param context application context.
     * @param attrs   Attribute set.
     */
    public AATextView(Context context, AttributeSet attrs) {
        super(context, attrs);

              TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AATextView);
        applyTypeface(context, ta.getInt(R.styleable.AATextView_typeface, 0));
        ta.recycle();
    }


    /**
     * AATextView attribute set and style definition constructor.
     *
     * @param context      application context.
     * @param attrs        Attribute set.
     * @param defStyleAttr Style definition.
     */
    public AATextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta =  context.obtainStyledAttributes(attrs, R.styleable.AATextView);
        applyTypeface(context, ta.getInt(R.styleable.AATextView_typeface,0));
        ta.recycle();
    }

    /**
     * Method to apply the specific font style to this view.
     *
     * @param context    application context.
     * @param typeFaceId Specific style index.
     */
    public void applyTypeface(Context context, int typeFaceId) {
        TextPaint paints = getPaint();
        Typeface tf = Fonts.getTypeface(context,typeFaceId);
        if(tf == null) {
            String format = String.format(Locale.CANADA,"Unable to load custom font [%s]",typeFaceId);
        } else {
            setTypeface(tf);
        }

        paints.setLinearText(true);
        paints.setSubpixelText(true);
    }
}
