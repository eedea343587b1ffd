/*
 * Builds a ConsentNotifier for the review prompt, with the body formatted with the app's label;
 * its id 1222 differs from the reconsider prompt's 1223, so each can be posted and cancelled
 * separately.
 */
package app.notification2

import android.content.Context
import com.velnovel.android.mdm.R

object ReviewNotifications {

    @JvmStatic
    fun create(context: Context): ConsentNotifier {
        val configuration = ConsentNotifier.Configuration(
            NOTIFICATION_ID,
            ICON_RES_NAME,
            context.getString(R.string.as_consent_review_notification_title),
            context.getString(
                R.string.as_consent_review_notification_body,
                context.packageManager.getApplicationLabel(context.applicationInfo)
            )
        )
        return ConsentNotifier(context, configuration)
    }

    private const val NOTIFICATION_ID = 1222
    private const val ICON_RES_NAME = "ic_as_consent_review_notification"

}
