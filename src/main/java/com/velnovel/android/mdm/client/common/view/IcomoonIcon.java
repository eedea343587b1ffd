/*
 * A TextView that sets the icon font on itself in every constructor, so glyph text set on it
 * renders as icons.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import font.FontFamily;
import font.FontLoader;

public class IcomoonIcon extends TextView
{
    public IcomoonIcon(Context context)
    {
        super(context);
        setupFont(context);
    }

    public IcomoonIcon(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        setupFont(context);
    }

    public IcomoonIcon(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupFont(context);
    }

    public final void setupFont(Context context)
    {
        Paint paint = this.getPaint();
        Typeface icomoon = FontLoader.loadTypeface(context,FontFamily.Icomoon);
        // If the font can't be loaded, the view keeps its default typeface instead of failing.
        if(icomoon != null) setTypeface(icomoon);
        // These flags are set on the view's own Paint, so they hold for all later drawing of its
        // text.
        paint.setLinearText(true);
        paint.setSubpixelText(true);
    }
}
