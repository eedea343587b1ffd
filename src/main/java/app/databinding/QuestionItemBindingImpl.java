/*
 * Writes the text of the bound question into the question text view. setQuestion stores the
 * question and raises bit 0, while invalidateAll replaces the flags with bit 1. Either one
 * schedules a rebind. executeBindings then takes and clears the flags under the lock and copies
 * the text across.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.lorsatia.appsupport.questionnaire.model.Question;

public final class QuestionItemBindingImpl extends QuestionItemBinding {

        @Override
        public final void executeBindings() {
            long dirtyFlags = 0;
            synchronized(this) {
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
            // Read after the flags are cleared, matching the order that setQuestion keeps, so a
            // question set during this pass is seen on the next one.
            Question questionArg = question;
            if ((dirtyFlags & 0x3L) != 0) {
                TextView questionTextView = this.questionText;

                    // read question.text
                    String questionArgText = (questionArg != null) ? questionArg.getText() : null;
                // sets the text only when it differs from what the view already shows
                if (!android.text.TextUtils.equals(questionTextView.getText(), questionArgText)) {
                    // With no question the text is null. A view showing some text then differs
                    // from null under TextUtils.equals and is given null, which TextView displays
                    // as empty.
                    questionTextView.setText(questionArgText);
                }
            }
    }
    private static Object[] bindViews(androidx.databinding.DataBindingComponent bindingComponent, View[] roots) {
        // Two slots, which the constructor casts to the image view and the text view in that
        // order.
        return ViewDataBinding.mapBindings(bindingComponent, roots, 2, null, null);
    }
    public QuestionItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, bindViews(bindingComponent, roots));
    }
    private QuestionItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        super(bindingComponent, root[0]
            , (ImageView) bindings[0]
            , (TextView) bindings[1]
            );
        this.questionImage.setTag(null);
        this.questionText.setTag(null);
        // Every top-level view is tagged with this binding.
        for (View view : root) {
            view.setTag(com.velnovel.android.mdm.R.id.dataBinding, this);
        }
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Bit 1 alone is enough for executeBindings, whose mask 0x3 accepts either bit.
                mDirtyFlags = 0x2L;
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
    public final void setQuestion(Question Question) {
        // The field is assigned before the flag is raised, so the next executeBindings reads the
        // new question.
        this.question = Question;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change is ever reported.
        return false;
    }
    // bit 0: question, bit 1: full rebind
    public long mDirtyFlags = 0xffffffffffffffffL;
}
