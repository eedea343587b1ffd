package app.hibernation;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window-insets listener for views drawn under the status bar (toolbar, drawer list): the view's
 * top padding becomes the system bars' top inset. The insets are passed on unchanged.
 */
public class ToolbarInsetsListener implements OnApplyWindowInsetsListener {

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        return insets;
    }
}
