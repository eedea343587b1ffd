package icons

import android.content.Context
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum

/**
 * The icon font glyph of a plan mode, as shown on the summary tabs.
 */
object PlanModeIcon {
    @JvmStatic
    fun getGlyph(context: Context, planModeType: PlanModeTypeEnum, isShared: Boolean): String {
        // Roaming and Wi-Fi have their own icons; any other mode picks the shared or mobile icon.
        return when (planModeType) {
            PlanModeTypeEnum.Roaming -> context.getString(R.string.ic_roaming)
            PlanModeTypeEnum.Wifi -> context.getString(R.string.ic_wifi)
            else -> context.getString(if (isShared) R.string.ic_shared else R.string.ic_mobile)
        }
    }
}
