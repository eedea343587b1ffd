package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base for a loading layout that exposes only its text view.
 */
public abstract class LoadingTextBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT;
    @NonNull
    public final TextView loadingText;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public LoadingTextBinding(Object bindingComponent, View root
        , TextView loadingText
        ) {
        // Passes zero observed fields, the same value as LOCAL_FIELD_COUNT.
        super(0, root, bindingComponent);
        this.loadingText = loadingText;
    }
}
