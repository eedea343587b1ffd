package app.values

import android.content.SharedPreferences

class SharedPreferencesValueProvider(private val sharedPreferences: SharedPreferences) : ValueProvider {
    override fun observeEnabled(): Boolean = !sharedPreferences.getBoolean(KEY_DISMISSED, false)

    override fun getLastRequestTime(): Long? =
        if (sharedPreferences.contains(KEY_LAST_REQUEST)) sharedPreferences.getLong(KEY_LAST_REQUEST, 0L) else null

    override fun setDismissed(dismissed: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_DISMISSED, dismissed).apply()
    }

    override fun setLastRequestTime(timeMillis: Long) {
        sharedPreferences.edit().putLong(KEY_LAST_REQUEST, timeMillis).apply()
    }

    companion object {
        private const val KEY_DISMISSED = "permission_request_dismissed"
        private const val KEY_LAST_REQUEST = "permission_request_last_time"
    }
}
