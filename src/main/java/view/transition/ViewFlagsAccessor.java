/*
 * Sets a view's visibility bits directly in View's private mViewFlags field, through reflection.
 */
package view.transition;

import android.view.View;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public class ViewFlagsAccessor {
    public static Field viewFlagsField;
    public static boolean viewFlagsLookedUp;

    public void setTransitionVisibility(@NonNull View view, int visibility) {
        // The lookup runs once per process, since the static field and flag are shared by all
        // instances; a missing field leaves viewFlagsField null, and later calls then do nothing.
        if (!viewFlagsLookedUp) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }

            viewFlagsLookedUp = true;
        }

        if (viewFlagsField != null) {
            try {
                // Example: flags 14 with visibility 8 give 14 & -13 = 2, then 2 | 8 = 10.
                int viewFlags = viewFlagsField.getInt(view);
                // Replace the visibility bits (mask 0xc) with the given value
                viewFlagsField.setInt(view, viewFlags & -13 | visibility);
            } catch (IllegalAccessException e) {
            }
        }

    }
}
