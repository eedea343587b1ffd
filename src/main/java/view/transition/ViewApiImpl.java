/*
 * Transition view helper that calls each View method directly, passing its arguments to the View
 * method of the same name. Unlike ViewMatrixCompat and ViewLayoutCompat, it uses no reflection,
 * support flags or NoSuchMethodError handling. If a method is missing on the running platform, the
 * call throws instead of being skipped.
 */
package view.transition;

import android.graphics.Matrix;
import android.view.View;

import androidx.annotation.NonNull;

public final class ViewApiImpl extends ViewTransitionBase {

    @Override
    public final void setTransitionVisibility(@NonNull View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public final float getTransitionAlpha(@NonNull View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public final void setTransitionAlpha(@NonNull View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public final void setAnimationMatrix(@NonNull View view, Matrix matrix) {
        view.setAnimationMatrix(matrix);
    }

    @Override
    public final void transformMatrixToGlobal(@NonNull View view, @NonNull Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void transformMatrixToLocal(@NonNull View view, @NonNull Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public final void setLeftTopRightBottom(@NonNull View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
