package app.hibernation2

import com.velnovel.android.mdm.R

/**
 * Resource ids the app-support views take from the host app: their theme overlay and the back
 * icon with its background.
 */
object ResourceUtils {
    @JvmStatic
    fun getThemeResId(): Int = R.style.UapPermission_View

    @JvmStatic
    fun getBackIconResId(): Int = R.drawable.as_back_icon

    @JvmStatic
    fun backgroundResId(): Int = R.drawable.as_back_icon_background
}
