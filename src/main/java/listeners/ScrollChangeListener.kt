package listeners

import android.view.View
import com.velnovel.android.mdm.client.common.activity.UapGateActivity

/**
 * The usage access gate's give-permission button: opens the system usage access settings.
 */
class ScrollChangeListener(private val activity: UapGateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        UapGateActivity.openUsageAccessSettings(activity)
    }
}
