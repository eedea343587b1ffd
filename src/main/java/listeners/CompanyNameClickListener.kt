package listeners

import android.view.View
import com.velnovel.android.mdm.client.common.activity.UapGateActivity

/**
 * A tap on the usage access illustration of the gate also opens the usage access settings.
 */
class CompanyNameClickListener(private val activity: UapGateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        UapGateActivity.openUsageAccessSettings(activity)
    }
}
