package helpers

import android.content.Context
import app.utils.UsageAccessUtil
import com.velnovel.android.mdm.service.utils.DeviceUtils

/**
 * Decides whether the usage access (UAP) gate has to be shown before the app can go on.
 */
object UapGateUtils {
    /**
     * The gate is needed while usage access is missing and the device offers a screen to grant it.
     */
    @JvmStatic
    fun isUapGateRequired(context: Context): Boolean =
        UsageAccessUtil.isUsageAccessSettingAvailable(context) && DeviceUtils.isRestricted(context)
}
