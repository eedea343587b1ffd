/*
 * Start-screen binding with no bound variables. The constructor maps the layout into five slots by
 * view id and passes four of them to the base class. It then tags the root with this binding and
 * invalidates. executeBindings then only clears the flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public final class WelcomeBindingImpl extends WelcomeBinding {

    /**
     * Slot numbers for each view id; slot 0 is the root layout, read as bindings[0].
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(com.velnovel.android.mdm.R.id.imageViewWelcome, 1);
        viewIds.put(com.velnovel.android.mdm.R.id.textViewWelcome, 2);
        viewIds.put(com.velnovel.android.mdm.R.id.buttonStart, 3);
        viewIds.put(com.velnovel.android.mdm.R.id.buttonSkip, 4);
    }

    public long mDirtyFlags = -1L;
    public WelcomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four views in viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIds));
    }
    private WelcomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes skip, start, image and text in that order, so slots 4, 3, 1
        // and 2 are passed in that order; passing them in table order would swap the two buttons.
        super(bindingComponent, root
            , (Button) bindings[4]
            , (Button) bindings[3]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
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
            // Nothing is written to views; clearing the flags is what makes hasPendingBindings
            // return false afterwards.
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change is reported.
        return false;
    }
}
