/*
 * Abstract binding for the answers section: the next and previous buttons, plus an answers
 * LiveData that subclasses observe. The implementation supplies setQuestion and setAnswers.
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

public abstract class QuestionAnswersBinding extends ViewDataBinding {

    /**
     * Read by executeBindings in the implementation.
     */
    public LiveData<List<Answer>> answers;
    @NonNull
    public final Button nextButton;
    @NonNull
    public final Button previousButton;

    public QuestionAnswersBinding(Object _bindingComponent, View _root
        , Button nextButton
        , Button previousButton
        ) {
        // One observed-field slot, used for the answers LiveData that setAnswers registers.
        super(_bindingComponent, _root, 1);
        this.nextButton = nextButton;
        this.previousButton = previousButton;
    }
    public abstract void setQuestion(Question item);

    public abstract void setAnswers(LiveData<List<Answer>> answers);
}
