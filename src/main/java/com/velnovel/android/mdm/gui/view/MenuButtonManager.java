/*
 * Holds menu button backgrounds and text colours as static fields, which initialize fills from app
 * resources. initialize first tries to create, by reflection, a class named
 * OperatorMenuButtonManager in this package, and falls back to a plain instance when that fails.
 */
package com.velnovel.android.mdm.gui.view;

import android.content.res.Resources;

import com.velnovel.android.mdm.AppResources;

public class MenuButtonManager {
    public static int normalBackground;
    public static int normalTextColor;

    public static int pressedBackground;
    public static int pressedTextColor;
    
    public static int selectedBackground;
    public static int selectedTextColor;

    private static MenuButtonManager instance = null;

    public static void initialize(Resources resources) {
    	String operatorButtonTypeClass;
        
        // Only the first call does work, so the colours come from the Resources passed in first.
        if (instance == null) {
            try {
                operatorButtonTypeClass = MenuButtonManager.class.getPackage().getName() + ".Operator" + MenuButtonManager.class.getSimpleName();
                instance = (MenuButtonManager) Class.forName(operatorButtonTypeClass).newInstance();
            } catch (Exception e) {
                instance = null;
            }
            

            if (instance == null) {
                instance = new MenuButtonManager();
            }
            
            // menu button background
            normalBackground = AppResources.DrawableIds.menuButtonBackground;
            // The pressed state shares the normal background and text colour; only the selected
            // state differs.
            pressedBackground = AppResources.DrawableIds.menuButtonBackground;
            selectedBackground = AppResources.DrawableIds.menuButtonSelectedBackground;
            
            // menu button text color
            normalTextColor = resources.getColor(AppResources.ColorIds.menuButtonText);
            pressedTextColor = resources.getColor(AppResources.ColorIds.menuButtonText);
            selectedTextColor = resources.getColor(AppResources.ColorIds.menuButtonSelectedText);
        }
    }
}
