/*
 * Shows or hides the next button depending on whether the answers LiveData currently holds a
 * non-empty list. setAnswers stores the LiveData, registers it in observed slot 0 and flags a
 * change; later value changes reach onFieldChange, which flags the same bit. Each change schedules
 * a rebind. executeBindings takes and clears the flags under the lock before it updates the view.
 * setQuestion raises only its own bit, which still leads to the visibility check.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.lorsatia.appsupport.questionnaire.model.Answer;
import com.lorsatia.appsupport.questionnaire.model.Question;

import java.util.List;

public final class QuestionAnswersBindingImpl extends QuestionAnswersBinding {

        @Override
        public final void executeBindings() {
            long dirtyFlags = 0;
            synchronized(this) {
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
            }
            // Read after the flags are cleared, so a setAnswers that lands after this read raises
            // the flags again and another pass picks up the new LiveData.
            LiveData<List<Answer>> answersArg = answers;
            // Any of the answers, question or full-rebind bits leads to the visibility update
            // below: the next button shows once there is an answer.
            if ((dirtyFlags & 0x7L) != 0) {

                    // read answers.getValue()
                    List<Answer> answersArgGetValue = (answersArg != null) ? answersArg.getValue() : null;
                // For example, a list of two answers gives VISIBLE, while an empty list, a null
                // value or no LiveData at all gives GONE.
                int nextButtonVisibility = (answersArgGetValue != null && answersArgGetValue.size() > 0) ? View.VISIBLE : View.GONE;
                this.nextButton.setVisibility(nextButtonVisibility);
            }
    }
    private static Object[] bindViews(androidx.databinding.DataBindingComponent bindingComponent, View[] roots) {
        // Two slots, holding the next and previous buttons that the constructor casts from
        // bindings[0] and bindings[1].
        return ViewDataBinding.mapBindings(bindingComponent, roots, 2, null, null);
    }
    public QuestionAnswersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, bindViews(bindingComponent, roots));
    }
    private QuestionAnswersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        super(bindingComponent, root[0]
            , (Button) bindings[0]
            , (Button) bindings[1]
            );
        this.nextButton.setTag(null);
        this.previousButton.setTag(null);
        // Every top-level view gets the binding tag, not just root[0], which becomes the binding's
        // root.
        for (View view : root) {
            view.setTag(com.velnovel.android.mdm.R.id.dataBinding, this);
        }
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
    public final void setQuestion(Question question) {
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }
    @Override
    public final void setAnswers(LiveData<List<Answer>> Answers) {
        // Replaces any earlier registration in slot 0; the LiveData is observed only while a
        // lifecycle owner is set on the binding.
        updateLiveDataRegistration(0, Answers);
        this.answers = Answers;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAnswers((LiveData<?>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAnswers(LiveData<?> Answers, int fieldId) {
        switch (fieldId) {
            // Field id 0 marks a change of the whole value; returning true makes the base class
            // request a rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    // bit 0: answers, bit 1: question, bit 2: full rebind
    public long mDirtyFlags = 0xffffffffffffffffL;
}
