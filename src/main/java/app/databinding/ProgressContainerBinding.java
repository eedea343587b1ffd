package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Binds a layout with a linear progress indicator and a fragment container; only the indicator is
 * handed to the base class.
 */
public final class ProgressContainerBinding extends ProgressBindingBase {

    /**
     * Maps layout view ids to slots in the bindings array; slot 0 is the root, so slot 2 here is
     * bindings[2] in the constructor.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(com.velnovel.android.mdm.R.id.fragment_container, 2);
    }

    // bit 0: progress changed, bit 1: full rebind
    public long mDirtyFlags = -1L;
    public ProgressContainerBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0, the indicator at 1 and the fragment container at 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIds));
    }
    private ProgressContainerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (LinearProgressIndicator) bindings[1]
            );
        // the fragment container is looked up but not kept
        FrameLayout fragmentContainer = (FrameLayout) bindings[2];
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.progressIndicator.setTag(null);
        root.setTag(com.velnovel.android.mdm.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // Replaces every pending bit with the full-rebind bit; executeBindings treats both bits the
        // same, so no pending update is lost.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Stays true from construction, where the flags start at -1, until the first
        // executeBindings clears them.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the lock, so a change that arrives during
        // executeBindings stays set for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0 and bit 1 lead to the same update.
        if ((dirtyFlags & 0x3L) != 0) {
            this.progressIndicator.setProgress(0);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is observed; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeProgress((LiveData<?>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeProgress(LiveData<?> Progress, int fieldId) {
        // Only field id 0 marks progress dirty; other ids return false and leave the flags alone.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
}
