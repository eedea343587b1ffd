/*
 * Builds a ConsentNotifier for the reconsider prompt from localized title and body strings, a
 * fixed notification id and a drawable name that the app has to provide.
 */
package app.notification2

import android.content.Context
import com.velnovel.android.mdm.R

object ReconsiderNotifications {

    @JvmStatic
    fun create(context: Context): ConsentNotifier {
        val configuration = ConsentNotifier.Configuration(
            NOTIFICATION_ID,
            ICON_RES_NAME,
            context.getString(R.string.as_consent_reconsider_notification_title),
            context.getString(R.string.as_consent_reconsider_notification_body)
        )
        return ConsentNotifier(context, configuration)
    }

    private const val NOTIFICATION_ID = 1223
    private const val ICON_RES_NAME = "ic_as_consent_reconsider_notification"

}
