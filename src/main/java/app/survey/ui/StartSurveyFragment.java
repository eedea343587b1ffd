/*
 * Shows the survey intro screen with a continue button and an optional skip button. The arguments
 * decide whether skip is visible and what the step indicator shows. Continue logs a start event,
 * swaps in the first question fragment from the activity's controller, reveals the activity's
 * button wrapper and refreshes progress. If that question's type is unknown, the message is
 * toasted and onboarding finishes. Skip writes the "on_boarding_survey_presented" preference as
 * "true", logs a skip event and finishes onboarding.
 */
package app.survey.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.hibernation.Logger;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.SurveyActivity;
import com.velnovel.android.mdm.client.common.survey.exception.UnknownQuestionTypeException;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.mdm.client.common.view.OnBoardingTextView;

public class StartSurveyFragment extends Fragment {

    public static final int INITIAL_POSITION = 0;
    /**
     * True only when there are no arguments. Arguments without the key yield getBoolean's default
     * false, which hides the skip button.
     */
    public boolean showNoThanks = true;
    public SurveyActivity activity;
    public OnBoardingTextView stepperIndicator;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SurveyActivity) {
            activity = (SurveyActivity) context;
        } else {
            Logger.log("StartFragment", "surveyActivity expected");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showNoThanks = bundle.getBoolean("survey.show.no.thanks", false);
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

        CustomTypeFaceButton btnContinue = view.findViewById(R.id.do_survey);
        Button skipSurvey = view.findViewById(R.id.skip_survey);
        stepperIndicator = view.findViewById(R.id.survey_stepper_indicator);
        if (!showNoThanks) {
            skipSurvey.setVisibility(View.GONE);
        }
        if (getArguments() != null) {
            // With no arguments at all the indicator is left in its layout state; with arguments
            // lacking the key it receives false.
            stepperIndicator.updateStepIndicator(getArguments().getBoolean("extra.show.onboarding.step.count", false));
        }
        btnContinue.setText(getString(R.string.Continue));
        btnContinue.setOnClickListener(v -> {
            if (activity != null) {
                activity.logEvent(FirebaseEventsEnum.EVENT_ON_BOARDING_SURVEY_START);
                // Show the first question; an unsupported question type ends the survey
                try {
                    // If getQuestionFragment(0) throws, the wrapper and progress updates below are
                    // skipped and the catch ends onboarding instead.
                    activity.replaceFragment(activity.controller.getQuestionFragment(0), true);
                    activity.buttonWrapper.setVisibility(View.VISIBLE);
                    activity.updateProgress();
                } catch (UnknownQuestionTypeException e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    activity.finishOnboarding();
                }
            }
        });

        skipSurvey.setOnClickListener(v -> {
            if (activity != null) {
                // Only the skip path writes this preference; continue does not touch it.
                activity.getPhoenixController().syncUpdatePreference("on_boarding_survey_presented", "true");
                activity.logEvent(FirebaseEventsEnum.EVENT_ON_BOARDING_SURVEY_SKIP);
                activity.finishOnboarding();
            }
        });
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.survey_fragment_start, container, false);
    }
}
