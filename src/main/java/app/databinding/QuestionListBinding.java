/*
 * Abstract binding for the question list screen, holding the recycler view and the nested bindings
 * for the answers section and the question item. inflate builds it from the question list layout
 * through the data binding runtime with the default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public abstract class QuestionListBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final QuestionAnswersBinding answersBinding;
    @NonNull
    public final QuestionItemBinding questionBinding;

    public QuestionListBinding(Object _bindingComponent, View _root, androidx.recyclerview.widget.RecyclerView recyclerView
        , QuestionAnswersBinding answersBinding
        , QuestionItemBinding questionBinding
        ) {
        // Reserves three observed-field slots in the base binding.
        super(_bindingComponent, _root, 3);
        this.recyclerView = recyclerView;
        this.answersBinding = answersBinding;
        this.questionBinding = questionBinding;
    }

    @NonNull
    public static QuestionListBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, com.velnovel.android.mdm.R.layout.fragment_questionnaire_question_list, root, attachToRoot, null);
    }
}
