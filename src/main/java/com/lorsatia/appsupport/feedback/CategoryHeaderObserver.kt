/*
 * Observer that redraws the category header and its check image whenever the category validation
 * state changes, treating a null state as PENDING and passing the category label and category
 * error string resources to updateHeaderState.
 */
package com.lorsatia.appsupport.feedback

import androidx.lifecycle.Observer
import com.lorsatia.appsupport.feedback.FeedbackActivity.Companion.updateHeaderState
import com.velnovel.android.mdm.R

class CategoryHeaderObserver(
    private val activity: FeedbackActivity
) : Observer<FeedbackViewModel.ValidationState> {

    override fun onChanged(value: FeedbackViewModel.ValidationState?) {
        val state = value ?: FeedbackViewModel.ValidationState.PENDING
        activity.binding.feedbackForm.categoryHeader.let { header ->
            activity.binding.feedbackForm.categoryCheck.let { image ->
                activity.updateHeaderState(header, image, state, R.string.feedback_category, R.string.feedback_category_error)
            }
        }
    }
}
