/*
 * Shows a ConsentFragment in content_frame under a toolbar layout and routes the fragment's
 * submit-consent and data-export results to their listeners. onCreate sets up the layout, the
 * attach and insets listeners and both result keys. onResume reuses a ConsentFragment already in
 * content_frame or creates one, storing a survey id first if none is saved.
 */
package com.velnovel.android.mdm.client.common.activity

import android.os.Bundle
import android.view.View

import androidx.core.view.ViewCompat
import androidx.fragment.app.commit

import app.hibernation.ToolbarInsetsListener

import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import com.velnovel.android.mdm.service.utils.DeviceUtils

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import listeners.BackStackListener
import listeners.ConsentListener
import listeners.DataExportListener
import listeners.HiltAppCompatActivity

import consent.ConsentFragment
import consent.ContinueClickListener

import consent.SubmitConsentListener

import app.analytics.AnalyticsTracker

@AndroidEntryPoint
class SettingsPrivacyActivity : HiltAppCompatActivity() {
    /**
     * Null until onResume finds or creates the fragment; it holds the reference for the rest of
     * this instance.
     */
    private var optOutFragment: ConsentFragment? = null

    @Inject
    lateinit var firebaseAnalyticsManager: AnalyticsTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phone_layout_toolbar)
        // Registered in onCreate, before onResume adds the fragment, so the listener also sees
        // that fragment attach.
        supportFragmentManager.addFragmentOnAttachListener(
            BackStackListener(this)
        )
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(R.id.toolbar_container)!!,
            ToolbarInsetsListener()
        )

        // The activity is the lifecycle owner, so results under this key are delivered only while
        // it is at least started.
        supportFragmentManager.setFragmentResultListener(
            "com.lorsatia.appsupport.consent.SUBMIT_CONSENT",
            this, SubmitConsentListener(
                ConsentListener(
                    this
                )
            )
        )

        supportFragmentManager.setFragmentResultListener(
            "com.lorsatia.appsupport.consent.DATA_EXPORT",
            this, ContinueClickListener(
                0,
                DataExportListener(
                    this
                )
            )
        )
    }

    override fun onResume() {
        super.onResume()
        if (optOutFragment == null) {
            // After recreation the field starts null but the fragment manager has restored the
            // fragment, so look it up before adding a new one; as? gives null if another fragment
            // type fills the frame.
            optOutFragment = supportFragmentManager.findFragmentById(R.id.content_frame) as? ConsentFragment
        }
        // The fragment is added only once per activity instance. Without this check every return
        // to the foreground would stack another ConsentFragment in content_frame and log the landed
        // event again.
        if (optOutFragment == null) {
            val surveyId =
                getSharedPreferences("mdm_preferences", MODE_PRIVATE).getString("settings.survey.id", "")
            // A new id is stored only when getString returns its default, so a saved id is kept
            // across visits.
            if (surveyId == "") getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit()
                .putString(
                    "settings.survey.id",
                    DeviceUtils.generateUniqueId()
                ).apply()
            optOutFragment = ConsentFragment()
            // The landed event is logged only on the path that creates the fragment.
            firebaseAnalyticsManager.logEvent(FirebaseEventsEnum.EVENT_OPT_OUT_PAGE_LANDED)
            supportFragmentManager.commit {
                add(R.id.content_frame, optOutFragment!!, null)
            }
        }
    }
}
