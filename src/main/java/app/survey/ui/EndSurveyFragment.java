/*
 * Shows the closing screen of the survey. It inflates the end layout and, when the arguments carry
 * "body_text", puts that string in the body view. The close button calls finishOnboarding on the
 * host activity. The activity reference exists only while the fragment is attached to a
 * SurveyActivity, so the click handler checks it first.
 */
package app.survey.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.hibernation.Logger;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.SurveyActivity;

public class EndSurveyFragment extends Fragment {


    /**
     * Set in onAttach only when the context is a SurveyActivity and cleared in onDetach; while
     * null, the close button does nothing.
     */
    public SurveyActivity activity;
    /**
     * Stays null when the arguments lack "body_text", and then the layout's own body text is left
     * unchanged.
     */
    public String bodyText;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SurveyActivity) {
            activity = (SurveyActivity) context;
        } else {
            // Another host type is only logged; the screen still shows, but closing has no effect.
            Logger.log("EndFragment", "surveyActivity expected");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("body_text")) {
            bodyText = getArguments().getString("body_text");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close_survey).setOnClickListener(v -> {
            // A click can arrive after detach or under a non-survey host, so the null check keeps
            // it from dereferencing a missing activity.
            if (activity != null) {
                activity.finishOnboarding();
            }
        });
        if (bodyText != null) {
            TextView textBody = view.findViewById(R.id.text_body);
            textBody.setText(bodyText);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.survey_fragment_end, container, false);
    }
}
