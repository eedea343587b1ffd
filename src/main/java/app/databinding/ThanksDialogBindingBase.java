/*
 * Data-binding base for the fragment_questionnaire_end layout, exposing a done button, an image
 * and a thanks text. It tracks no observable fields, which is what the 0 passed to ViewDataBinding
 * means. inflate delegates to inflateInternal with a null binding component.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ThanksDialogBindingBase extends ViewDataBinding {
    @NonNull
    public final Button buttonDone;
    @NonNull
    public final ImageView thanksImage;
    @NonNull
    public final TextView textViewThanks;
    public static final int DEFAULT_VALUE = 0;

    public ThanksDialogBindingBase(Object c, View view, Button buttonDone, ImageView imageBox, TextView textView) {
        super(c, view, 0);
        this.buttonDone = buttonDone;
        this.thanksImage = imageBox;
        this.textViewThanks = textView;
    }

    @NonNull
    public static ThanksDialogBindingBase inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // attachToRoot is passed through, so with true the inflated view is added to root right
        // away, and with false root only supplies layout parameters.
        return ViewDataBinding.inflateInternal(inflater, com.velnovel.android.mdm.R.layout.fragment_questionnaire_end, root, attachToRoot, null);
    }
}
