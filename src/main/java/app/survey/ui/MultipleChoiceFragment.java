/*
 * Presents a survey question as a multi-select list and keeps the question's Answer in step with
 * the checked rows. onCreate reads the parcelled question and copies each option's value into
 * options, which backs the adapter built in onViewCreated. A saved non-empty answer is restored
 * after layout by matching strings. Each click rebuilds the whole answer from the list's checked
 * positions and enables or disables the host's next button depending on whether anything is
 * checked.
 */
package app.survey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.survey.model.Answer;
import com.velnovel.android.mdm.client.common.survey.model.AnswerOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class MultipleChoiceFragment extends SurveyQuestionFragment {

    public static final int INITIAL_POSITION = 0;


    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the arguments exist and hold a parcelable question under "question",
        // because getArguments() is dereferenced directly.
        question = getArguments().getParcelable("question");
        options = new ArrayList<>();
        // Options keep the order of question.getOption(), so list position i always shows option
        // i's value.
        for (AnswerOption option : question.getOption()) {
            options.add(option.getValue());
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(android.R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.survey_list_item_multiple_choice, android.R.id.text1, options);
        setListAdapter(adapter);
        // Multiple choice mode makes the ListView track a checked flag per position, which
        // onListItemClick reads back.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        if (question.getAnswer() != null && question.getAnswer().getAnswer() != null
                && question.getAnswer().getAnswer().length != 0) {
            // A stored non-empty answer counts as answered before its checks are restored.
            notifyHostAnswered(true);
            // Restore the previously checked items once the list has been laid out
            new Handler().post(() -> {
                // The answer is read again inside the posted task, so the checks reflect the
                // answer at the time it runs; that is why it is tested for emptiness a second
                // time.
                String[] answers = question.getAnswer().getAnswer();
                if (answers != null && answers.length != 0) {
                    // Matching is by exact string equality. For example, answers {"Work","Home"}
                    // against options ["Home","School","Work"] check positions 0 and 2. Answer
                    // strings not among the options are ignored.
                    HashSet<String> selectedAnswers = new HashSet<>(Arrays.asList(answers));
                    int nOptions = options.size();

                    for (int i = 0; i < nOptions; i++) {
                        String option = options.get(i);
                        if (selectedAnswers.contains(option)) {
                            listView.setItemChecked(i, true);
                        }
                    }
                }
            });
        } else {
            notifyHostAnswered(false);
        }
    }

    @Override
    public final void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        // The sparse array can keep entries whose value is false for rows that were unchecked,
        // hence the valueAt test below.
        SparseBooleanArray selectedPositions = getListView().getCheckedItemPositions();
        ArrayList<String> selectedOptions = new ArrayList<>();
        // Keys come out in ascending position order, so selectedOptions follows list order, not
        // click order.
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.valueAt(i)) {
                selectedOptions.add(getListAdapter().getItem(selectedPositions.keyAt(i)).toString());
            }
        }
        // Unchecking the last row disables next and brings the skip link back.
        if (selectedOptions.isEmpty()) {
            notifyHostAnswered(false);
            if (host != null) {
                host.showSkipLink();
            }
        } else {
            notifyHostAnswered(true);
        }
        // Each click replaces the stored answer. An empty selection stores an empty array, which
        // onViewCreated later treats as unanswered.
        String[] answers = new String[selectedOptions.size()];
        Answer answer = new Answer(this.question.getId());
        answer.setAnswer(selectedOptions.toArray(answers));
        this.question.setAnswer(answer);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.survey_fragment_list, container, false);
    }

}
