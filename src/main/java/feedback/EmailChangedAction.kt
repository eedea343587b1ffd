/*
 * Copies the current email field text into the view model's email value on each invocation.
 */
package feedback

import com.lorsatia.appsupport.feedback.FeedbackActivity

class EmailChangedAction(
    private val activity: FeedbackActivity
): () -> Unit
{
    override fun invoke() {
        activity.viewModel.let {
            val text = activity.binding.feedbackForm.email.text.toString()
            it.email.value = text
        }
    }
}
