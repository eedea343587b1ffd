package app.hibernationstore

import android.content.SharedPreferences

class SharedPreferencesHibernationStore(private val sharedPreferences: SharedPreferences) : HibernationStore {
    override suspend fun shouldSkipInfoScreen(): Boolean =
        sharedPreferences.getBoolean("skip_info_screen", false)
}
