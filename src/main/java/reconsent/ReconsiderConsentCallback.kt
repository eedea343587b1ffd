package reconsent

import android.content.Intent
import app.callback.ResultCallback
import app.status.StatusCode
import com.velnovel.android.mdm.client.common.activity.ConsentActivity
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity

/**
 * Result of the Reconsider Consent sheet: OK opens the consent screen as a reconsent sheet; any
 * other status leaves the summary as it is.
 */
class ReconsiderConsentCallback(private val activity: SummaryActivity) : ResultCallback {
    override fun onResult(statusCode: StatusCode) {
        if (statusCode == StatusCode.OK) {
            val intent = Intent(activity, ConsentActivity::class.java)
            intent.putExtra("is.reconsider.consent", true)
            activity.startActivity(intent)
        }
    }
}
