/*
 * Deletes one screenshot: removes it from the view model's attachments, assigns the list back to
 * publish the change, then drops its row from the buttons layout.
 */
package feedback

import android.view.View
import com.lorsatia.appsupport.feedback.FeedbackActivity

class ScreenshotDeleteListener(
    private val activity: FeedbackActivity,
    private val screenshot: ZendeskAttachment
): View.OnClickListener
{
    override fun onClick(view: View) {
        // Read before removal, while it still matches the row's position.
        val position = activity.viewModel.attachments.value?.indexOf(screenshot) ?: -1
        activity.viewModel.attachments.value?.remove(screenshot)
        activity.viewModel.attachments.value = activity.viewModel.attachments.value
        // Screenshot rows start after the first child of the layout
        activity.binding.buttonsLayout.removeViewAt(1 + position)
    }
}
