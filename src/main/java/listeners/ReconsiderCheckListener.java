package listeners;

import android.view.View;
import android.text.style.ClickableSpan;

import com.velnovel.android.mdm.client.common.activity.SurveyActivity;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;

/**
 * The survey's skip link: leaves the survey and ends onboarding.
 */
public final class ReconsiderCheckListener extends ClickableSpan {
    public final SurveyActivity activity;

    public ReconsiderCheckListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.logEvent(FirebaseEventsEnum.EVENT_ON_BOARDING_SURVEY_SKIP);
        activity.finishOnboarding();
    }
}
