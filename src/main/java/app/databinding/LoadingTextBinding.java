/*
 * Abstract base for the loading screen binding, exposing only the loading text view. It declares
 * no observed fields, and inflate creates the binding for the loading layout through the data
 * binding runtime with the default component.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LoadingTextBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT;
    @NonNull
    public final TextView textViewLoading;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public LoadingTextBinding(Object bindingComponent, View root
        , TextView textViewLoading
        ) {
        // Zero observed-field slots, matching LOCAL_FIELD_COUNT.
        super(bindingComponent, root, 0);
        this.textViewLoading = textViewLoading;
    }

    @NonNull
    public static LoadingTextBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.velnovel.android.mdm.R.layout.fragment_questionnaire_loading, root, attachToRoot, null);
    }
}
