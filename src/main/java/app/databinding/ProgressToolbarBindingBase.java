package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.i0_2;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Data binding whose progress indicator follows progressData. The subclass applies each change to
 * the indicator.
 */
public abstract class ProgressToolbarBindingBase extends ViewDataBinding {
    @NonNull
    public final LinearProgressIndicator progressIndicator;
    @NonNull
    public final Toolbar toolbar;
    public LiveData<Integer> progressData;
    public static final int DEFAULT_VALUE = 0;

    public ProgressToolbarBindingBase(Object c, View view, LinearProgressIndicator indicator, Toolbar toolbar) {
        // Passes 1 to ViewDataBinding. The subclass watches one field, with id 0, for
        // progressData.
        super(1, view, c);
        this.progressIndicator = indicator;
        this.toolbar = toolbar;
    }

    public abstract void bindLifecycleOwner(i0_2 lifecycleOwner);
}
