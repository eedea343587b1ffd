/*
 * At the start of a transition, records a view's visibility and the screen position of its center
 * into the transition values map, under the two PROPAGATION_KEYS. getViewCoordinate reads that
 * center back by index, and onTransitionEnd records nothing.
 */
package view.transition;

import android.view.View;

import database2.DatabaseMigrations;

import java.util.HashMap;

public abstract class VisibilityPropagation extends DatabaseMigrations {
    public static final String[] PROPAGATION_KEYS = new String[]{"android:visibilityPropagation:visibility", "android:visibilityPropagation:center"};

    @Override
    public final void onTransitionStart(TransitionValues transitionValues) {
        HashMap transitionValuesMaps = transitionValues.values;
        Integer visibility = (Integer)transitionValuesMaps.get("android:visibility:visibility");
        View transitionView = transitionValues.view;
        // Uses the visibility already captured under android:visibility:visibility when present,
        // and otherwise the view's current visibility.
        if (visibility == null) {
            visibility = transitionView.getVisibility();
        }

        transitionValuesMaps.put("android:visibilityPropagation:visibility", visibility);
        int[] loc = new int[2];
        transitionView.getLocationOnScreen(loc);
        // The center is the screen location plus the rounded translation plus half the size;
        // location (100, 200), translation (10.4, -3.6) and size 50 by 30 give (135, 211).
        loc[0] += Math.round(transitionView.getTranslationX());
        loc[0] += transitionView.getWidth() / 2;
        loc[1] += Math.round(transitionView.getTranslationY());
        loc[1] += transitionView.getHeight() / 2;
        transitionValuesMaps.put("android:visibilityPropagation:center", loc);
    }

    @Override
    public final void onTransitionEnd() {
    }

    /**
     * Index 0 reads x and index 1 reads y of the stored center; null values or no stored center
     * give -1.
     */
    public static int getViewCoordinate(TransitionValues transitionValues, int coordinateIndex) {
        if (transitionValues == null) {
            return -1;
        } else {
            HashMap map = transitionValues.values;
            int[] loc = (int[])map.get("android:visibilityPropagation:center");
            return loc == null ? -1 : loc[coordinateIndex];
        }
    }

    public VisibilityPropagation() {
    }
}
