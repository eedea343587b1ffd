/*
 * Concrete binding that keeps the indicator's progress in step with an observed LiveData of
 * Integer. setProgress and LiveData changes set bit 1 of dirtyFlags, and invalidateAll sets bit 2.
 * requestRebind schedules executeBindings, which takes and clears the flags under the lock and
 * writes the current value, or 0, to the indicator.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ProgressToolbarBindingImpl extends ProgressToolbarBindingBase {
    /**
     * Maps view ids to slots in the bindings array. Slots 0 and 1, the root and the indicator, are
     * not listed here.
     */
    public static final SparseIntArray sViewsWithIds =
            new SparseIntArray();
    /**
     * Starts with every bit set. The constructor then replaces this with 2 through invalidateAll.
     */
    public long dirtyFlags = -1;

    static {
        sViewsWithIds.put(com.velnovel.android.mdm.R.id.toolbar, 2);
        sViewsWithIds.put(com.velnovel.android.mdm.R.id.fragment_container, 3);
    }


    public ProgressToolbarBindingImpl(androidx.databinding.DataBindingComponent bindingComp, @NonNull View v) {
        // 4 is the size of the bindings array: root, indicator, toolbar and fragment container.
        this(bindingComp, v, ViewDataBinding.mapBindings(bindingComp, v, 4, null, sViewsWithIds));
    }

    // The views are mapped once and handed on to the super constructor
    private ProgressToolbarBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View v, Object[] bindings) {
        super(bindingComp, v, (LinearProgressIndicator) bindings[1], (Toolbar) bindings[2]);
        FrameLayout fragmentContainer = (FrameLayout) bindings[3];
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.progressIndicator.setTag(null);
        v.setTag(com.velnovel.android.mdm.R.id.dataBinding, this);
        // invalidateAll sets the flags to 2 so the first executeBindings applies the progress.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // progressData is read outside the synchronized block, after the flags have already been
        // taken and cleared.
        LiveData<Integer> liveData = this.progressData;
        // Mask 3 covers bit 1 from setProgress or onFieldChange and bit 2 from invalidateAll. For
        // example, flags 1 after a LiveData change gives changed 1, so the current value is
        // applied.
        long changed = flags & 3;
        // A null LiveData and a null value both leave progress at 0, so after setProgress(null)
        // the indicator is set to 0.
        int progress = 0;
        if (changed != 0) {
            Integer value;
            if (liveData != null) {
                value = liveData.getValue();
            } else {
                value = null;
            }
            if (value != null) {
                progress = value;
            }
        }
        if (changed != 0) {
            this.progressIndicator.setProgress(progress);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Sets rather than ORs, so this replaces any pending bits. 2 lies inside mask 3, so
            // the next executeBindings runs setProgress.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the LiveData registered in setProgress; any other slot is reported as not
        // handled.
        if (localFieldId != 0) {
            return false;
        }
        LiveData liveData = (LiveData) object;
        // Only fieldId 0 marks the value as changed; returning true lets the framework schedule a
        // rebind.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public final void setProgress(LiveData<Integer> progress) {
        // Registering slot 0 makes LiveData changes come back through onFieldChange with
        // localFieldId 0. The LiveData is observed only while a lifecycle owner is set on the
        // binding.
        updateLiveDataRegistration(0, progress);
        this.progressData = progress;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }
}
