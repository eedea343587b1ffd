/*
 * Data binding for the loading screen layout, with no bound variables. The constructor maps the
 * layout into a three-slot array, hands the loading text view to the base class and tags the root
 * with this binding. Because nothing is bound, executeBindings only clears the dirty flags that
 * invalidateAll sets.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public final class LoadingBinding extends LoadingTextBinding {

    /**
     * Maps view ids to slots in the bindings array; slot 0 is left for the root layout, which the
     * constructor reads as bindings[0].
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(com.velnovel.android.mdm.R.id.progressBar, 1);
        viewIds.put(com.velnovel.android.mdm.R.id.textViewLoading, 2);
    }

    /**
     * Starts at -1, so hasPendingBindings reports true even before invalidateAll runs.
     */
    public long mDirtyFlags = -1L;
    public LoadingBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three is the slot count: the root plus the two views in viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIds));
    }
    private LoadingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (TextView) bindings[2]
            );
        // the progress bar is looked up but not kept
        ProgressBar progressBar = (ProgressBar) bindings[1];
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(com.velnovel.android.mdm.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
