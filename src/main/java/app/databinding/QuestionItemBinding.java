/*
 * Abstract binding for one question item, with an image view, a text view and a settable question.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.lorsatia.appsupport.questionnaire.model.Question;

public abstract class QuestionItemBinding extends ViewDataBinding {

    public Question question;
    @NonNull
    public final ImageView questionImage;
    @NonNull
    public final TextView questionText;

    public QuestionItemBinding(Object _bindingComponent, View _root
        , ImageView questionImage
        , TextView questionText
        ) {
        // No observed fields: the question is a plain object, so later edits to it show only after
        // setQuestion or invalidateAll runs again.
        super(_bindingComponent, _root, 0);
        this.questionImage = questionImage;
        this.questionText = questionText;
    }

    public abstract void setQuestion(Question item);
}
