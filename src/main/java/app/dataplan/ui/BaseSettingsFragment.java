/*
 * Base fragment for the settings and summary screens. It caches Resources once the view exists.
 * When the view is destroyed, it walks the view tree to detach background drawables and empty each
 * ViewGroup, then requests a garbage collection.
 */
package app.dataplan.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseSettingsFragment extends Fragment {

    public Resources resources;

    public final boolean clearViewsOnDestroy = true;
    @Nullable
    public View rootView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resources = getResources();
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Runs before super.onDestroyView so the tree is cleared while getView() still returns it.
        if (root != null && clearViewsOnDestroy) {
            clearViewTree(root);
        }
        super.onDestroyView();
        System.gc();
    }

    public static void clearViewTree(View view) {
        Drawable background = view.getBackground();

        if (background != null) {
            background.setCallback(null);
        }

        // AdapterView subclasses are skipped because their removeAllViews throws
        // UnsupportedOperationException, so their children are not visited either.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearViewTree(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

}
