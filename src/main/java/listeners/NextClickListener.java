package listeners;

import android.view.View;

import com.velnovel.android.mdm.client.common.activity.SurveyActivity;

/**
 * The survey's Next button: moves on from the answered question.
 */
public final class NextClickListener implements View.OnClickListener {
    public final SurveyActivity activity;

    public NextClickListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SurveyActivity.advanceSurvey(activity);
    }
}
