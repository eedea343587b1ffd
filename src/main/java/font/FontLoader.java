/*
 * Loads a typeface by looking up a font resource id from the family's name and reading that
 * resource through ResourcesCompat.
 */
package font;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.velnovel.android.mdm.service.utils.ResourceUtil;

import java.util.Hashtable;

public final class FontLoader {

	private static Hashtable<String, FontFamily> _fontFamilyByResourceIntegerCache = new Hashtable();

    public static Typeface loadTypeface(Context context, FontFamily fontFamily) {

        Typeface typeface = null;

        int fontId = ResourceUtil.getResourceId(context, fontFamily.getName(), "font");
        // A restricted context yields null instead of loading the font.
        typeface = context.isRestricted() ? null : ResourcesCompat.getFont(context, fontId);

        return typeface;
    }

}
