/*
 * Copies the current description field text into the view model's description value as a String on
 * each invocation.
 */
package feedback

import com.lorsatia.appsupport.feedback.FeedbackActivity

class DescriptionChangedAction(
    private val activity: FeedbackActivity
): () -> Unit
{
    override fun invoke() {
        activity.viewModel.let {
            val text = activity.binding.feedbackForm.description.text.toString()
            it.description.value = text
        }
    }
}
