/*
 * Observer that keeps the description header and its check image in step with the description
 * validation state, mapping null to PENDING and handing updateHeaderState the message label and
 * message error string resources.
 */
package com.lorsatia.appsupport.feedback

import androidx.lifecycle.Observer
import com.lorsatia.appsupport.feedback.FeedbackActivity.Companion.updateHeaderState
import com.velnovel.android.mdm.R

class DescriptionHeaderObserver(
    private val activity: FeedbackActivity
) : Observer<FeedbackViewModel.ValidationState> {

    override fun onChanged(value: FeedbackViewModel.ValidationState?) {
        val state = value ?: FeedbackViewModel.ValidationState.PENDING
        activity.binding.feedbackForm.descriptionHeader.let { header ->
            activity.binding.feedbackForm.descriptionCheck.let { image ->
                activity.updateHeaderState(header, image, state, R.string.feedback_message, R.string.feedback_message_error)
            }
        }
    }
}
