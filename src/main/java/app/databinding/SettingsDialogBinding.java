/*
 * Holds the two action buttons, an icon and a title from a dialog layout. The constructor takes
 * fifteen views but keeps only four of them, and there is no inflate method or root getter.
 */
package app.databinding;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

public final class SettingsDialogBinding {
    @NonNull
    public final MaterialButton positiveButton;
    @NonNull
    public final MaterialButton negativeButton;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView titleView;

    /**
     * Mapping is by position, not by type. iconView comes from icon, the tenth argument, rather
     * than imageBox. titleView comes from textView, the eleventh. The buttons come from the second
     * and fifth arguments.
     */
    public SettingsDialogBinding(@NonNull ConstraintLayout constraintLayout, @NonNull MaterialButton posFnButton, @NonNull TextView view, @NonNull ImageButton btn, @NonNull MaterialButton negFnButton, @NonNull ImageView imageBox, @NonNull NestedScrollView nestedScrollView, @NonNull CheckBox checkBox, @NonNull RelativeLayout relativeLayout, @NonNull ImageView icon, @NonNull TextView textView, @NonNull CheckBox checkBox2, @NonNull TextView view2, @NonNull TextView view3, @NonNull TextView textView2) {
        this.positiveButton = posFnButton;
        this.negativeButton = negFnButton;
        this.iconView = icon;
        this.titleView = textView;
    }
}
