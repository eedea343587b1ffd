package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.QuestionAnswersBindingImpl;
import app.databinding.QuestionItemBindingImpl;
import app.databinding.QuestionListBinding;

/**
 * Question list page: the answers list, with the included question header and the footer's buttons
 * bound by their own bindings.
 */
public final class QuestionListBindingImpl extends QuestionListBinding {
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(com.velnovel.android.mdm.R.id.recyclerView, 1);
    }

    public long mDirtyFlags = -1L;

    public QuestionListBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIds));
    }

    private QuestionListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (RecyclerView) bindings[1],
                new QuestionAnswersBindingImpl(bindingComponent, roots(root, com.velnovel.android.mdm.R.id.question_footer)),
                new QuestionItemBindingImpl(bindingComponent, roots(root, com.velnovel.android.mdm.R.id.question_header)));
        root.setTag(null);
        root.setTag(com.velnovel.android.mdm.R.id.dataBinding, this);
        invalidateAll();
    }

    /** The root views of an included merge layout: the children of its container. */
    private static View[] roots(View root, int containerId) {
        ViewGroup container = root.findViewById(containerId);
        View[] views = new View[container.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = container.getChildAt(i);
        }
        return views;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        answersBinding.executePendingBindings();
        questionBinding.executePendingBindings();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
