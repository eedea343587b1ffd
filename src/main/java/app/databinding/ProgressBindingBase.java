/*
 * Data-binding base that exposes one linear progress indicator; the 1 passed to ViewDataBinding is
 * the number of observable local fields the binding tracks.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public abstract class ProgressBindingBase extends ViewDataBinding {
    @NonNull
    public final LinearProgressIndicator progressIndicator;

    public ProgressBindingBase(Object c, View view, LinearProgressIndicator indicator) {
        super(c, view, 1);
        this.progressIndicator = indicator;
    }
}
