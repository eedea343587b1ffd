package app.hibernation2

import android.content.Context
import android.content.Intent

/**
 * Package-manager questions about this app: whether unused-app hibernation applies to it, and
 * where the user turns that off.
 */
interface PackageManagerHelper {
    val context: Context

    suspend fun isAppHibernationEnabled(): Boolean

    fun createHibernationSettingsIntent(): Intent
}
