package listeners

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import app.utils.ViewUtils
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.activity.SettingsPrivacyActivity
import consent.ConsentFragment

/**
 * When the privacy preferences fragment attaches, sets up the screen's toolbar (once), with its
 * back navigation, and titles it for that fragment. Other fragments (sheets) leave it as it is.
 */
class BackStackListener(private val activity: SettingsPrivacyActivity) : FragmentOnAttachListener {
    override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        if (fragment is ConsentFragment) {
            if (activity.findViewById<View>(R.id.toolbar) == null) {
                ViewUtils.setupToolbar(activity)
            }
            activity.findViewById<TextView>(R.id.toolbar_title)?.setText(R.string.Consent_Privacy_Preferences)
        }
    }
}
