/*
 * Calls three View matrix methods, each guarded by its own static flag. The first
 * NoSuchMethodError for a method turns off only that method's flag. From then on, calls to that
 * method return without doing anything, across all instances.
 */
package view.transition;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.View;

import androidx.annotation.NonNull;

public class ViewMatrixCompat extends ViewCompatBase {
    public static boolean animationMatrixSupported = true;
    public static boolean globalMatrixSupported = true;
    public static boolean localMatrixSupported = true;

    @SuppressLint("NewApi")
    public void setAnimationMatrix(@NonNull View view, Matrix matrix) {
        if (animationMatrixSupported) {
            try {
                view.setAnimationMatrix(matrix);
            } catch (NoSuchMethodError e) {
                animationMatrixSupported = false;
            }
        }

    }

    @SuppressLint("NewApi")
    public void transformMatrixToGlobal(@NonNull View view, @NonNull Matrix matrix) {
        if (globalMatrixSupported) {
            try {
                // The View changes the given matrix in place, so callers read the result from the
                // same object; the local transform below works the same way.
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError e) {
                globalMatrixSupported = false;
            }
        }

    }

    @SuppressLint("NewApi")
    public void transformMatrixToLocal(@NonNull View view, @NonNull Matrix matrix) {
        if (localMatrixSupported) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError e) {
                localMatrixSupported = false;
            }
        }

    }
}
