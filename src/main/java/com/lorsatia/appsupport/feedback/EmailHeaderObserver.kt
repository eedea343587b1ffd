/*
 * Observer that refreshes the email header and its check image on each email validation state
 * change; a null state is read as PENDING, and updateHeaderState receives the email label and
 * email error strings.
 */
package com.lorsatia.appsupport.feedback

import androidx.lifecycle.Observer
import com.lorsatia.appsupport.feedback.FeedbackActivity.Companion.updateHeaderState
import com.velnovel.android.mdm.R

class EmailHeaderObserver(
    private val activity: FeedbackActivity
) : Observer<FeedbackViewModel.ValidationState> {

    override fun onChanged(value: FeedbackViewModel.ValidationState?) {
        val state = value ?: FeedbackViewModel.ValidationState.PENDING
        activity.binding.feedbackForm.emailHeader.let { header ->
            activity.binding.feedbackForm.emailCheck.let { image ->
                activity.updateHeaderState(header, image, state, R.string.feedback_email, R.string.feedback_email_error)
            }
        }
    }
}
