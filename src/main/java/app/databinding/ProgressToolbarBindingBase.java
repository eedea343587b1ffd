/*
 * Data-binding base for the activity_questionnaire_host layout. It exposes a progress indicator, a
 * toolbar and the LiveData that drives progress, and subclasses implement setProgress. The static
 * inflate delegates to ViewDataBinding.inflateInternal, which creates the binding registered for
 * that layout.
 */
package app.databinding;

import android.view.View;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public abstract class ProgressToolbarBindingBase extends ViewDataBinding {
    @NonNull
    public final LinearProgressIndicator progressIndicator;
    @NonNull
    public final Toolbar toolbar;
    public LiveData<Integer> progressData;
    public static final int DEFAULT_VALUE = 0;

    public ProgressToolbarBindingBase(Object c, View view, LinearProgressIndicator indicator, Toolbar toolbar) {
        // The 1 is the number of observable local fields, matching the single LiveData that
        // setProgress observes.
        super(c, view, 1);
        this.progressIndicator = indicator;
        this.toolbar = toolbar;
    }

    public abstract void setProgress(LiveData<Integer> progress);

    @NonNull
    public static ProgressToolbarBindingBase inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, no attaching and a null binding component.
        return ViewDataBinding.inflateInternal(inflater, com.velnovel.android.mdm.R.layout.activity_questionnaire_host, null, false, null);
    }
}
