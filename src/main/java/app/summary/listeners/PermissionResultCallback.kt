package app.summary.listeners

import android.view.View
import androidx.activity.result.ActivityResultCallback
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity

/**
 * Callback which posts an update to the notification banner when the result is true.
 */
class PermissionResultCallback (
    private val activity: SummaryActivity
) : ActivityResultCallback<Boolean?> {

    override fun onActivityResult(state: Boolean?) {
        // A null result throws NullPointerException, and false leaves the banner unchanged.
        if (state!!) {
            val context = activity
            val banner = context.findViewById<View>(R.id.notification_banner)!!
            // The post defers hiding the banner until the banner's message queue runs it.
            banner.post {
                banner.visibility = View.GONE
            }
        }
    }
    
}
