/*
 * Picks the font set once per process and applies it to TextViews. init() tries to load an
 * operator-specific subclass by reflection and falls back to the base class, then sets the shared
 * static typefaces to platform defaults and the text size to 15. applyFont() reads those static
 * fields, so until init() has run they are null.
 */
package com.velnovel.android.mdm.gui.general;

import android.graphics.Typeface;
import android.widget.TextView;

public class CustomFonts {

    public static float defaultTextSize;
    public static Typeface defaultTypeface;
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;
    public static Typeface titleTypeface;
    
    private static CustomFonts instance = null;
    
    public static void init() {
        
        // The instance field only serves as a run-once guard here, so later calls to init() change
        // nothing.
        if (instance == null) {
            try {
                // Any failure, such as the class not existing or not being a CustomFonts, is
                // swallowed, leaving instance null for the fallback below.
                Class<?> fontsClass = Class.forName(CustomFonts.class.getPackage().getName()
                		+ ".OperatorCustomFonts");
                instance = (CustomFonts) fontsClass.newInstance();
            } catch (Exception e) {
            }
            
            if (instance == null) {
            	instance = new CustomFonts();
            }
            
            // These defaults are assigned whichever class was loaded.
            defaultTypeface = Typeface.DEFAULT;
            boldTypeface = Typeface.DEFAULT_BOLD;
            regularTypeface = Typeface.DEFAULT;
            titleTypeface = Typeface.DEFAULT;
            
            defaultTextSize = 15;
        }
    }
    
    /**
     * This method is called to apply the bold or default typeface to the
     * TextView.
     * 
     * @param view
     *            the view to receive the typeface
     */
    public static void applyFont(
            TextView view) {

        if (view != null) {
        	Typeface currentTypeface = view.getTypeface();
        	// Only boldness is carried over: a bold view gets boldTypeface, while a view with no
        	// typeface or a non-bold one gets defaultTypeface.
        	if (currentTypeface != null && currentTypeface.isBold()) {
        		view.setTypeface(boldTypeface);
        	} else {
        		view.setTypeface(defaultTypeface);
        	}
        }
    }
}
