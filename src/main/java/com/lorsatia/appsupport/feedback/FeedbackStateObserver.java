/*
 * Turns each feedback submission status into UI on the owning activity: a loading state while
 * working, an error toast on failure, and a success toast followed by closing the activity on
 * success.
 */
package com.lorsatia.appsupport.feedback;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.velnovel.android.mdm.R;

public final class FeedbackStateObserver implements Observer<FeedbackUseCase.SubmitStatus> {

    public final FeedbackActivity activity;
    public FeedbackStateObserver(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(FeedbackUseCase.SubmitStatus submitStatus) {
        // A null status is ignored, so the screen keeps whatever state it had.
        if (submitStatus == null) return;
        switch(submitStatus) {
            case WORKING:
                activity.setLoading(true);
                break;
            // Loading is cleared so the user stays on the form and can submit again.
            case FAILURE:
                activity.setLoading(false);
                Toast.makeText(activity, R.string.feedback_submit_error, Toast.LENGTH_LONG).show();
                break;
            case SUCCESS:
                Toast.makeText(activity, R.string.feedback_submit_success, Toast.LENGTH_LONG).show();
                activity.finish();
                break;
        }
    }
}
