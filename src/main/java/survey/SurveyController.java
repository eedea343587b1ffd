package survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.survey.ui.MultipleChoiceFragment;
import app.survey.ui.SingleChoiceFragment;

import com.velnovel.android.mdm.client.common.survey.exception.UnknownQuestionTypeException;
import com.velnovel.android.mdm.client.common.survey.model.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

/**
 * Walks the questions of one survey. Only questions meant for the region are kept, in their
 * order. currentQIds holds the indexes of the questions shown so far, the current one on top.
 */
public final class SurveyController {
    public final List<Question> questions = new ArrayList<>();
    public final int totalQuestions;
    public final Stack<Integer> currentQIds = new Stack<>();
    public Question currentQuestion;
    public boolean finished = false;

    /**
     * A question with no regions is for every region; otherwise the region must be one of its
     * regions (a null region matches none of them).
     */
    public SurveyController(Question.QuestionList questionList, String region) {
        for (Question question : questionList) {
            List<String> regions = question.getRegions();
            boolean include = regions == null || regions.isEmpty();
            if (!include && region != null) {
                for (String r : regions) {
                    if (region.equalsIgnoreCase(r)) {
                        include = true;
                        break;
                    }
                }
            }
            if (include) {
                questions.add(question);
            }
        }
        Collections.sort(questions, new Comparator<Question>() {
            @Override
            public int compare(Question a, Question b) {
                return Integer.compare(a.getOrder(), b.getOrder());
            }
        });
        totalQuestions = questions.size();
    }

    /** The index of the question with the given id, or -1 when there is none. */
    public int findQuestionIndex(int qId) {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getId() == qId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes the question at the index the current one, pushes the index and returns the page
     * that shows it.
     */
    public Fragment getQuestionFragment(int index) throws UnknownQuestionTypeException {
        Question question = questions.get(index);
        Fragment fragment;
        switch (question.getInputType()) {
            case radio:
            case singleselect:
                fragment = new SingleChoiceFragment();
                break;
            case multiselect:
                fragment = new MultipleChoiceFragment();
                break;
            default:
                throw new UnknownQuestionTypeException();
        }
        Bundle args = new Bundle();
        args.putParcelable("question", question);
        fragment.setArguments(args);
        currentQIds.push(index);
        currentQuestion = question;
        return fragment;
    }
}
