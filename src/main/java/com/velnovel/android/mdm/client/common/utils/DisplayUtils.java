package com.velnovel.android.mdm.client.common.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen measures.
 */
public final class DisplayUtils
{
    private DisplayUtils()
    {
    }

    public static int dpToPx(Resources resources, int dp)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
