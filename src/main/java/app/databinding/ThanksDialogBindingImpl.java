package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Has no bound expressions. executeBindings only clears the dirty flags and never touches the
 * views.
 */
public final class ThanksDialogBindingImpl extends ThanksDialogBindingBase {
    public static final SparseIntArray sViewsWithIds =
            new SparseIntArray();
    /**
     * Starts with every bit set. The constructor then replaces this with 1 through invalidateAll.
     */
    public long dirtyFlags = -1;

    static {
        // Slots 1 to 3 hold the image, text and button, and slot 0 is the root.
        sViewsWithIds.put(com.velnovel.android.mdm.R.id.imageViewThanks, 1);
        sViewsWithIds.put(com.velnovel.android.mdm.R.id.textViewThanks, 2);
        sViewsWithIds.put(com.velnovel.android.mdm.R.id.buttonDone, 3);
    }


    public ThanksDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComp, @NonNull View view) {
        // The 4 matches slots 0 to 3 read from the returned array.
        this(bindingComp, view, ViewDataBinding.mapBindings(bindingComp, view, 4, null, sViewsWithIds));
    }

    // The views are mapped once and handed on to the super constructor
    private ThanksDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View view, Object[] bindings) {
        // The argument order differs from slot order: the button comes from slot 3, the image from
        // slot 1 and the text from slot 2.
        super(bindingComp, view, (Button) bindings[3], (ImageView) bindings[1], (TextView) bindings[2]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        view.setTag(com.velnovel.android.mdm.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        // There is nothing to apply. Clearing the flags makes hasPendingBindings return false until
        // invalidateAll runs again.
        synchronized (this) {
            this.dirtyFlags = 0;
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
            // Bit 1 is the only bit this binding uses.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
