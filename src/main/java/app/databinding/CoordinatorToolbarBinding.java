/*
 * Holds a coordinator layout and its toolbar as one final, non-null pair. The constructor only
 * stores them; there is no inflate method or root getter.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class CoordinatorToolbarBinding {
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final Toolbar toolbar;

    public CoordinatorToolbarBinding(@NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar toolbar) {
        this.coordinatorLayout = coordinatorLayout;
        this.toolbar = toolbar;
    }
}
