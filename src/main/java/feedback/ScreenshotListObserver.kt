/*
 * Rebuilds the screenshot rows in the buttons layout only when the attachment list grows. It drops
 * every row after the first child and inflates one row per attachment, with the filename shown and
 * a delete listener bound to that attachment. A list of the same size or smaller changes nothing
 * here, because ScreenshotDeleteListener removes its own row.
 */
package feedback

import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.lorsatia.appsupport.feedback.FeedbackActivity
import com.velnovel.android.mdm.R

class ScreenshotListObserver(private val activity: FeedbackActivity):
    Observer<Any?>
{
    override fun onChanged(attachments: Any?) {
        val newAttachments = attachments as ArrayList<ZendeskAttachment>
        val buttonsView = activity.binding.buttonsLayout
        // Counts rows currently shown, excluding the first child; e.g. 3 children means 2 rows, so
        // a list of 3 attachments triggers a rebuild.
        val count = buttonsView.childCount - 1
        if (newAttachments.size > count) {
            // Rebuild every screenshot row that follows the first child
            buttonsView.removeViews(1, count)
            for (attachment in newAttachments) {
                val inflater = LayoutInflater.from(activity)
                val view = inflater.inflate(R.layout.list_item_feedback_screenshot, buttonsView, false)
                // Tracks which view lookup failed, so that the exception names the missing ID.
                var missingId = R.id.deleteButton
                val deleteButton = view.findViewById<AppCompatImageButton>(R.id.deleteButton)
                if (deleteButton != null) {
                    missingId = R.id.filename
                    val filename = view.findViewById<TextView>(R.id.filename)
                    if (filename != null) {
                        val item = view as ConstraintLayout
                        filename.text = attachment.filename
                        deleteButton.setOnClickListener(ScreenshotDeleteListener(activity, attachment))
                        buttonsView.addView(item)
                        // The row is complete, so the missing-view exception below is skipped.
                        continue
                    }
                }
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
        }
    }
}
