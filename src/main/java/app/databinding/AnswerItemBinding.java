/*
 * Holds fixed references to the views of one answer row: the root layout, the more button, the
 * confirm button and the selection check box. Callers pass in views they have already found, and
 * the class does no lookup of its own.
 */
package app.databinding;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

public final class AnswerItemBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final ImageButton moreButton;

    @NonNull
    public final MaterialButton confirmButton;

    @NonNull
    public final CheckBox selectedBox;

    public AnswerItemBinding(@NonNull LinearLayout root, @NonNull MaterialButton button,
        @NonNull ImageButton moreButton, @NonNull MaterialButton confirmButton,
        @NonNull CheckBox selectedBox) {
        this.root = root;
        this.moreButton = moreButton;
        this.confirmButton = confirmButton;
        this.selectedBox = selectedBox;
    }

}
