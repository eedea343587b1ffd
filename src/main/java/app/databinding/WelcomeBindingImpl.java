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
 * Welcome layout with no bound expressions; the flags only carry the full-rebind bit.
 */
public final class WelcomeBindingImpl extends WelcomeBinding {

    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // Slots 1 to 4 must line up with the casts in the constructor: 1 image, 2 text, 3 start, 4
        // skip.
        viewIds.put(com.velnovel.android.mdm.R.id.imageViewWelcome, 1);
        viewIds.put(com.velnovel.android.mdm.R.id.textViewWelcome, 2);
        viewIds.put(com.velnovel.android.mdm.R.id.buttonStart, 3);
        viewIds.put(com.velnovel.android.mdm.R.id.buttonSkip, 4);
    }

    public long mDirtyFlags = -1L;
    public WelcomeBindingImpl(androidx.databinding.d bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 plus the four ids above.
        this(bindingComponent, root, ViewDataBinding.d0(bindingComponent, root, 5, null, viewIds));
    }
    private WelcomeBindingImpl(androidx.databinding.d bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order (skip, start, image, text), so slot 4
        // comes first.
        super(bindingComponent, root
            , (Button) bindings[4]
            , (Button) bindings[3]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(com.velnovel.android.mdm.R.id.dataBinding, this);
        X();
    }

    @Override
    public final void X() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        j0();
    }

    @Override
    public final boolean S() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void M() {
        synchronized(this) {
            // Nothing is written to views; clearing the flags is what makes S return false
            // afterwards.
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean g0(int localFieldId, int fieldId, Object object) {
        return false;
    }
}
