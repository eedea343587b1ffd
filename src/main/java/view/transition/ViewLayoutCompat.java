/*
 * Calls View.setLeftTopRightBottom. After the first NoSuchMethodError it stops trying for every
 * instance, because the flag is static, and later calls do nothing.
 */
package view.transition;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

public class ViewLayoutCompat extends ViewMatrixCompat {
    public static boolean leftTopRightBottomSupported = true;

    @SuppressLint("NewApi")
    public void setLeftTopRightBottom(@NonNull View view, int left, int top, int right, int bottom) {
        if (leftTopRightBottomSupported) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                leftTopRightBottomSupported = false;
            }
        }

    }
}
