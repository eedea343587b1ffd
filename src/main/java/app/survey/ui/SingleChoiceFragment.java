/*
 * Presents a survey question as a single-select list and stores the tapped option as a one-element
 * answer. As in the multi-select variant, onCreate copies option values from the "question"
 * argument. onViewCreated builds the list, restores a saved choice after layout, starts with next
 * disabled and shows the skip link. setUserVisibleHint hides the keyboard when the page leaves
 * view and slides the title and list in when it returns, but only once the view exists.
 */
package app.survey.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.survey.model.Answer;
import com.velnovel.android.mdm.client.common.survey.model.AnswerOption;

import java.util.ArrayList;

public class SingleChoiceFragment extends SurveyQuestionFragment {

    public static final int INITIAL_POSITION = 0;
    /**
     * Null until onViewCreated. The posted restore task and setUserVisibleHint both use it, and
     * the latter checks it for null.
     */
    public ListView listView;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = getArguments().getParcelable("question");
        options = new ArrayList<>();
        for (AnswerOption option : question.getOption()) {
            options.add(option.getValue());
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.survey_list_item_single_choice, android.R.id.text1, options);
        setListAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Next starts disabled even when a saved answer is restored; only a tap in onListItemClick
        // enables it.
        notifyHostAnswered(false);
        if (question.getAnswer() != null) {
            // Restore the previously checked item once the list has been laid out
            new Handler().post(() -> {
                // Only the first saved string is used. The loop stops at the first equal option,
                // so if two options share that text the earlier one is checked; if none match,
                // nothing is checked.
                String selectedOption = question.getAnswer().getAnswer()[0];
                int nOptions = options.size();
                for (int i = 0; i < nOptions; i++) {
                    String option = options.get(i);
                    if (option.equals(selectedOption)) {
                        listView.setItemChecked(i, true);
                        break;
                    }
                }
            });
        }

        // The skip link is shown on every view creation with a host, whether or not an answer was
        // restored.
        if (host != null) {
            host.showSkipLink();
        }
    }


    @Override
    public final void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        // Each tap replaces the answer with exactly the tapped row's string, while single choice
        // mode moves the check mark to that row.
        Answer answer = new Answer(this.question.getId());
        answer.setAnswer(new String[]{getListAdapter().getItem(position).toString()});
        this.question.setAnswer(answer);
        notifyHostAnswered(true);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. listView is assigned after
        // super.onViewCreated has set titleView, so a non-null listView means both views are
        // ready.
        if (listView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!isVisibleToUser) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            } else {
                // Slides horizontally from 100 pixels right back into place over 250 ms; the same
                // Animation instance is started on both views.
                Animation animation = new TranslateAnimation(100f, 0f, 0f, 0f);
                animation.setDuration(250);
                titleView.startAnimation(animation);
                listView.startAnimation(animation);
            }
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.survey_fragment_list, container, false);
    }
}
