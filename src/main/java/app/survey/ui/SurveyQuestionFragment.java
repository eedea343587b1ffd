/*
 * Base for question list screens. It holds the question, its option strings and the title view
 * that subclasses fill, and links them to a SurveyHost. The host is taken from the attaching
 * context only when it implements SurveyHost and is dropped on detach, so notifyHostAnswered does
 * nothing without one. Subclasses must set question before onViewCreated, which reads its text for
 * the title.
 */
package app.survey.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.survey.model.Question;

import survey.SurveyHost;

import java.util.ArrayList;

public abstract class SurveyQuestionFragment extends ListFragment {
    public Question question;
    public SurveyHost host;
    public ArrayList<String> options;
    public TextView titleView;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SurveyHost) {
            host = (SurveyHost) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        titleView.setText(question.getQuestion());
    }

    /**
     * Maps the answered state straight to the host's next button: true enables it, false disables
     * it.
     */
    public final void notifyHostAnswered(boolean hasAnswered) {
        if (host != null) {
            host.setNextEnabled(hasAnswered);
        }
    }

}
