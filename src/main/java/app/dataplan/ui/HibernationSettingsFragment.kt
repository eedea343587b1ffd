package app.dataplan.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.AnalyticsTracker
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.activity.hibernation.HibernationActivity

/**
 * Hibernation section of the settings screen (Android 12 and later). A tap opens the
 * hibernation screen for an existing user, without the survey.
 */
class HibernationSettingsFragment : HiltInjectedFragment() {
    lateinit var firebaseAnalyticsManager: AnalyticsTracker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_hibernation_settings, container, false)
        view.setOnClickListener {
            val context = requireActivity()
            val intent = Intent(context, HibernationActivity::class.java)
            intent.putExtra("SHOULD_SHOW_SURVEY", false)
            intent.putExtra("IS_NEW_USER", false)
            context.startActivity(intent)
        }
        return view
    }
}
