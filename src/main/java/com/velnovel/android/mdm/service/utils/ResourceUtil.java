/*
 * Resolves resource names to ids in the context's own package, then loads them as bitmaps, colors
 * or strings; every loader goes through getResourceId, and the color and string loaders return 0
 * or null when getIdentifier finds no match and returns 0.
 */
package com.velnovel.android.mdm.service.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Helper methods to load bitmaps, colors and strings from resources by their name.
 * 
 */
public final class ResourceUtil
{

    public static int getResourceId(Context context, String resourceName, String resourceType)
    {
        return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    public static Bitmap loadBitmapByName(Context context, String name, String resType)
    {
        int id = getResourceId(context, name, resType);
        Drawable drawable = context.getResources().getDrawable(id, context.getTheme());
        // A bitmap-backed drawable already holds pixels, so its bitmap is returned directly
        // instead of being redrawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap;
        // Color or shape drawables can report -1 for intrinsic size, so a 1x1 bitmap is used
        // instead, e.g. a plain color fills one pixel.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
        {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        else
        {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // A drawable's bounds start empty, so without this it would draw nothing onto the canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static int getColorByName(Context context, String name)
    {
        int result = 0;
        int id = getResourceId(context, name, "color");
        if (id > 0)
        {
            result = ContextCompat.getColor(context, id);
        }
        return result;
    }

    public static String getStringByName(Context context, String name)
    {
        String result = null;
        int id = getResourceId(context, name, "string");
        if (id > 0)
        {
            result = context.getResources().getString(id);
        }
        return result;
    }
}
