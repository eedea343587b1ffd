package results

import android.view.View
import androidx.activity.result.ActivityResultCallback
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity

/**
 * Result of the summary screen's notification settings launcher (type 1): once notifications are
 * enabled, the banner asking for them is hidden.
 */
class SummaryResultCallback(
    private val activity: SummaryActivity,
    private val type: Int
) : ActivityResultCallback<Boolean> {

    override fun onActivityResult(enabled: Boolean) {
        if (enabled) {
            val banner = activity.findViewById<View>(R.id.notification_banner)!!
            banner.post {
                banner.visibility = View.GONE
            }
        }
    }
}
