package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the welcome screen with two buttons, an image and a text, and no observed fields.
 */
public abstract class WelcomeBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT;
    @NonNull
    public final Button skipButton;
    @NonNull
    public final Button startButton;
    @NonNull
    public final ImageView welcomeImage;
    @NonNull
    public final TextView welcomeText;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public WelcomeBinding(Object bindingComponent, View root
        , Button skipButton
        , Button startButton
        , ImageView welcomeImage
        , TextView welcomeText
        ) {
        // Zero observed fields, matching LOCAL_FIELD_COUNT.
        super(0, root, bindingComponent);
        this.skipButton = skipButton;
        this.startButton = startButton;
        this.welcomeImage = welcomeImage;
        this.welcomeText = welcomeText;
    }
}
