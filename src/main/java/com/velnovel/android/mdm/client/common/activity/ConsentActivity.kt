/*
 * Shows the consent host fragment, either full-screen on first use or as a bottom sheet when
 * asking again. onCreate reads the is.new.user and is.reconsider.consent extras before
 * super.onCreate so the theme is picked before inflation, then styles the content container. It
 * registers two hooks: a fragment result listener that takes the chosen ConsentStates and passes
 * the interest-based advertising choice to consentViewModel, and an observer of
 * initializationState that records consent, returns RESULT_OK and finishes. The fragment itself is
 * added only in showConsentFragment, and a progress bar is shown until then.
 */
package com.velnovel.android.mdm.client.common.activity

import app.analytics.AnalyticsTracker
import app.analytics.InitializationManager
import app.analytics.InitializationManagerImpl
import com.lorsatia.appsupport.consent.ConsentStates
import listeners.ConsentPresenter
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import com.velnovel.android.mdm.service.utils.AppVersionUtils
import com.velnovel.android.mdm.service.utils.AppsFlyerTracker
import consent.BottomSheetHiddenHandler
import consent.ConsentHost
import consent.ConsentHostFragment
import app.consent3.ConsentManager
import app.db.upgrade.PersistentStoreManager
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import listeners.ConsentActivityBase
import app.hibernation.Logger
import app.context2.ServiceLocator
import app.status.BottomSheetCallbackAdapter
import app.utils.getConsentStatesBlocking

open class ConsentActivity : ConsentActivityBase(), ConsentHost {

    /**
     * These defaults apply when the matching extras are absent.
     */
    var isNewUser: Boolean = true
    var isReconsent: Boolean = false

    lateinit var consentStore: ConsentManager

    lateinit var analyticsTracker3: AnalyticsTracker

    lateinit var progressBar2: CircularProgressBar

    lateinit var consentViewModel: InitializationManager
    internal var consentFragment: ConsentHostFragment? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        val extras = intent.extras

        if (extras != null && extras.containsKey("is.new.user")) {
            isNewUser = extras.getBoolean("is.new.user")
        }

        if (extras != null && extras.containsKey("is.reconsider.consent")) {
            isReconsent = extras.getBoolean("is.reconsider.consent")
        }

        // The theme must be set before super.onCreate and setContentView, or the layout inflates
        // with the manifest theme.
        if (isReconsent) {
            setTheme(R.style.Theme_Mdm_Transparent)
        } else {
            setTheme(R.style.Theme_Mdm_Blue)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent)

        when {
            isReconsent -> {
                getContentContainer()?.apply {
                    // 16dp to px, rounded away from zero; a non-zero dp never becomes 0px
                    val displayMetrics = resources.displayMetrics
                    val dp = 16f
                    val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
                    // Example: at density 2.0, 16dp gives 32px, and 32.5 truncates to 32.
                    var paddingTopPx = (if (px >= 0f) px + 0.5f else px - 0.5f).toInt()
                    if (paddingTopPx == 0) {
                        paddingTopPx = if (dp == 0f) 0 else if (dp > 0f) 1 else -1
                    }
                    setPadding(
                        paddingLeft,
                        paddingTopPx,
                        paddingRight,
                        resources.getDimensionPixelSize(R.dimen.padding_0_5x)
                    )

                    setBackgroundResource(R.drawable.background_rounded_top_16dp)
                }
            }
            else -> {
                getContentContainer()?.apply {
                    val value = TypedValue()
                    // resolveRefs is true, so references are followed and value.data holds the
                    // final colour.
                    theme.resolveAttribute(R.attr.colorSurface, value, true)
                    setBackgroundColor(value.data)
                }
            }

        }


        getContentContainer()?.apply {
            // A behavior can only be attached to CoordinatorLayout params, so any other parent
            // fails fast here.
            if (this.layoutParams !is CoordinatorLayout.LayoutParams) {
                throw IllegalStateException("Make sure to wrap content container with CordinatorLayout")
            }

            val lp = this.layoutParams as CoordinatorLayout.LayoutParams
            if (isReconsent) {
                // Hideable with skipCollapsed, so the sheet opens expanded and a downward drag
                // goes straight to hidden instead of collapsed.
                lp.behavior = BottomSheetBehavior<View?>().apply {
                    isHideable = true
                    skipCollapsed = true
                    state = BottomSheetBehavior.STATE_EXPANDED
                    addBottomSheetCallback(
                        BottomSheetCallbackAdapter(BottomSheetHiddenHandler(this@ConsentActivity), { _, _ -> })
                    )
                }
            }

            // Assigned back so the view picks up the changed params.
            this.layoutParams = lp
        }

        progressBar2 = findViewById<CircularProgressBar>(R.id.progress_circular)!!

        // Registered with this activity as lifecycle owner, so results are delivered only while it
        // is at least started.
        supportFragmentManager.setFragmentResultListener(
            "com.lorsatia.appsupport.consent.SUBMIT_CONSENT",
            this
        ) { _, bundle ->
            setProgressVisible(true)
            // The intelligence choice goes to the consent provider; its update task then records
            // the consent and closes the screen.
            val states = bundle.getSerializable("com.lorsatia.appsupport.consent.CONSENT_STATES") as ConsentStates
            (consentViewModel as InitializationManagerImpl).setHibernationEnabled(states.interestBasedAdvertising, ConsentPresenter(this))
        }

        // Each emission, whatever its value, records consent and closes the screen with RESULT_OK.
        consentViewModel.initializationState.observe(this) {
            recordConsent()
            setResult(RESULT_OK)
            finish()
        }

    }

    fun recordConsent() {
        // Without consent states nothing is recorded: no terms acceptance and no analytics.
        val states = getConsentStatesBlocking(consentStore) ?: run {
            Logger.debug("MDM", "Consent states returned null. Will not send consent analytics")
            return
        }

        // Accept terms of service
        Logger.debug("PhoenixController", "--> syncAcceptTermsOfService(true)")
        // The acceptance is stored as the current app version name.
        PersistentStoreManager.getInstance().updatePersistentContext(
            "terms_of_use_accepted",
            AppVersionUtils.getAppVersionName(ServiceLocator.getInstance().context)
        )
        ServiceLocator.getInstance().dispatcher.dispatch(5, null)
        val store = PersistentStoreManager.getInstance()
        // A cached "not accepted" answer in the store is replaced, since the terms are now accepted.
        if (!store.hasAcceptedTerms(null)) {
            store.termsAccepted = true
        }

        val fee = FirebaseEventsEnum.EVENT_ACCEPT_TOS
        // The same EVENT_ACCEPT_TOS goes to AppsFlyer with the value "true" and to
        // analyticsTracker3.
        AppsFlyerTracker.logEvent(application, fee.eventName, true.toString())
        analyticsTracker3.logEvent(fee)

        // The attribute stores the advertising choice either way, and app data consent is logged
        // on every call.
        analyticsTracker3.setUserAttribute(states.interestBasedAdvertising, "Intel_Consent_State")
        logEvent(FirebaseEventsEnum.EVENT_APP_DATA_CONSENT_GRANTED)

        if (states.interestBasedAdvertising) {
            logEvent(FirebaseEventsEnum.EVENT_INTEL_DATA_CONSENT_GRANTED)
        }
    }

    final override fun onDone() {
        // On a first start the launcher has finished: it is opened again to route on.
        if (!isReconsent) {
            startActivity(Intent(this, LauncherActivity::class.java))
        }
        finish()
        // Called after finish so that leaving the screen uses these animations.
        overridePendingTransition(R.anim.enter_from_front, R.anim.none)
    }

    fun setProgressVisible(visible: Boolean) {
        if (visible) progressBar2.visibility = View.VISIBLE else progressBar2.visibility = View.GONE
    }

    final override fun showConsentFragment() {
        super.showConsentFragment()

        // Without a database connection nothing is added and the progress bar stays visible.
        if (consentFragment == null && controller!!.syncCheckDatabaseConnection()) {
            // Only add the fragment the first time
            if (consentFragment == null) {
                consentFragment = ConsentHostFragment()

                // hide progress bar
                setProgressVisible(false)
                logEvent(FirebaseEventsEnum.EVENT_CONSENT_SCREEN_LANDED)
                val transaction = supportFragmentManager.beginTransaction()
                // replace removes any fragment already in fragment_container.
                transaction.replace(R.id.fragment_container, consentFragment!!)
                transaction.commit()
            }
        }
    }

    final override fun onPause() {
        // Hidden before super.onPause. onResume shows it again if the fragment has still not been
        // added.
        setProgressVisible(false)
        super.onPause()
    }

    final override fun onResume() {
        super.onResume()
        // Show progress until the consent fragment has been added
        if (consentFragment == null) {
            setProgressVisible(true)
        }
    }

    fun getContentContainer(): FrameLayout? {
        return findViewById(R.id.content_container)
    }

    /**
     * True only in the re-consent mode, which onCreate sets up as a bottom sheet on the
     * transparent theme.
     */
    final override fun isTransparent(): Boolean {
        return isReconsent
    }
}
