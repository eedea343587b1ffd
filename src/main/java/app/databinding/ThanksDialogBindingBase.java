package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding for a thanks dialog with a done button, an image and a text. It has no observed
 * fields.
 */
public abstract class ThanksDialogBindingBase extends ViewDataBinding {
    @NonNull
    public final Button doneButton;
    @NonNull
    public final ImageView thanksImage;
    @NonNull
    public final TextView thanksText;
    public static final int DEFAULT_VALUE = 0;

    public ThanksDialogBindingBase(Object c, View view, Button doneButton, ImageView imageBox, TextView textView) {
        // Passes 0 to ViewDataBinding, where the progress bindings pass 1. No field here is
        // watched.
        super(0, view, c);
        this.doneButton = doneButton;
        this.thanksImage = imageBox;
        this.thanksText = textView;
    }
}
