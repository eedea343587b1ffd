/*
 * Abstract binding for the start screen, with a skip button, a start button, a welcome image and a
 * welcome text. It observes no fields, and inflate builds it from the start layout through the
 * data binding runtime with the default component.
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

public abstract class WelcomeBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT;
    @NonNull
    public final Button buttonSkip;
    @NonNull
    public final Button buttonStart;
    @NonNull
    public final ImageView welcomeImage;
    @NonNull
    public final TextView textViewWelcome;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public WelcomeBinding(Object bindingComponent, View root
        , Button buttonSkip
        , Button buttonStart
        , ImageView welcomeImage
        , TextView textViewWelcome
        ) {
        // Zero observed-field slots, in line with LOCAL_FIELD_COUNT.
        super(bindingComponent, root, 0);
        this.buttonSkip = buttonSkip;
        this.buttonStart = buttonStart;
        this.welcomeImage = welcomeImage;
        this.textViewWelcome = textViewWelcome;
    }

    @NonNull
    public static WelcomeBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.velnovel.android.mdm.R.layout.fragment_questionnaire_start, root, attachToRoot, null);
    }
}
