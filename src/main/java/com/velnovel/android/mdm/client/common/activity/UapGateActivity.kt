package com.velnovel.android.mdm.client.common.activity

import app.analytics.ChangeListener
import app.analytics.SyncStatusManager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.lorsatia.appsupport.view.AAUapPermissionView
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton
import com.velnovel.android.mdm.client.common.view.OnBoardingTextView
import com.velnovel.android.mdm.service.utils.AppVersionUtils
import com.velnovel.android.mdm.service.utils.BatteryOptimizer

import com.velnovel.android.mdm.service.utils.DeviceUtils
import app.usagestats.UsageAccessWatcher
import listeners.ScrollChangeListener
import listeners.CompanyNameClickListener

class UapGateActivity : UsageViewBaseActivity(), ChangeListener {

    companion object {
        /**
         * Opens the usage access gate, passing the calling activity so it can be launched afterwards
         */
        @JvmStatic
        fun launch(activity: FragmentActivity) {
            // The caller's class name is stored so the gate can relaunch it once access is
            // granted.
            val i = Intent(activity, UapGateActivity::class.java)
            i.putExtra("extra.activity.to.launch", activity.javaClass.name)
            // NO_HISTORY keeps the gate off the back stack once the user leaves it, for example
            // for the system settings screen.
            i.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            activity.startActivity(i)
        }

        /**
         * Shows the system usage access settings while the permission is still needed
         */
        @JvmStatic
        fun openUsageAccessSettings(activity: UapGateActivity) {
            // Settings are opened only while permission is missing, but the button state below is
            // set either way.
            if (DeviceUtils.isRestricted(activity)) {
                val context = activity
                // The package data narrows the settings screen to this app. If that intent fails,
                // a plain one without data is tried, and any failure there is swallowed.
                val showUapSettings = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                    .setData(Uri.fromParts("package", context.packageName, null))
                try {
                    context.startActivity(showUapSettings)
                } catch (ex: Throwable) {
                    // Give it a second shot without the package if the first intent fails to run
                    try {
                        val openUapPage = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        try {
                            context.startActivity(openUapPage)
                        } catch (ignored: Throwable) {
                            // Nothing more to try
                        }
                    } catch (ignored: Throwable) {
                        // Nothing more to try
                    }
                }
            }
            // onUsageAccessGranted uses this state to swap the stepper text, then resets it to
            // Default.
            activity.buttonState = ButtonState.UapSettingsButton
        }
    }

    /**
     * Sets the header, both explanations and the button text of the gate
     */
    private fun setGateTexts(infoHead: Int, explain1: Int, explain2: Int, buttons: Int) {
        // This needs onCreate to have bound stepperIndicator and giveButton, otherwise the !!
        // calls throw.
        stepperIndicator!!.setText(infoHead)
        findViewById<TextView>(R.id.txt_uap_explain1)!!.setText(explain1)
        findViewById<TextView>(R.id.txt_uap_explain2)!!.setText(explain2)
        giveButton!!.setText(buttons)
    }

    private var uapPermissionView: AAUapPermissionView? = null
    private var gateTextsShown = false
    private var grantHandled = false
    private var stepperIndicator: OnBoardingTextView? = null
    private var activityToLaunchClass: Class<*>? = null
    private var buttonState: ButtonState = ButtonState.Default
    private var giveButton: CustomTypeFaceButton? = null
    private var usageAccessWatcher: UsageAccessWatcher? = null
    private var backNavigationEnabled = true

    /**
     * While disabled, the back key does not leave the gate.
     */
    private fun setBackNavigationEnabled(enabled: Boolean) {
        backNavigationEnabled = enabled
    }

    override fun onBackPressed() {
        if (backNavigationEnabled) {
            super.onBackPressed()
        }
    }

    /**
     * Permission granted
     */
    override fun onUsageAccessGranted() {
        // The grant is handled only once. grantHandled is reset only in onPause when the gate
        // finishes.
        if (!grantHandled){
            usageAccessWatcher!!.stopWatching()

            grantHandled = true
            // Go back to whatever was being launched
            if (!DeviceUtils.isRestricted(this)) {
                setBackNavigationEnabled(true)
                giveButton!!.setEnabled(false)
                if(activityToLaunchClass != null){

                    // Mark the battery dialog as shown
                    if (activityToLaunchClass == BatteryWhitelistActivity::class.java) {
                        val sharedPreferences = this.getSharedPreferences(
                            "mdm_preferences", Context.MODE_PRIVATE)
                        BatteryOptimizer.getWhitelistStateDetailed(this)
                        BatteryOptimizer.getWhitelistState(this)
                        val batteryDialogsShown = sharedPreferences.getStringSet("in_app_battery_dialogs_shown", HashSet())

                        // The set from getStringSet is copied rather than edited in place, so the
                        // change is actually persisted.
                        val newShown = HashSet(batteryDialogsShown)
                        newShown.add(0.toString())
                        sharedPreferences.edit().putStringSet("in_app_battery_dialogs_shown", newShown).apply()
                    }
                    val i = Intent(this,
                        activityToLaunchClass)
                    i.putExtra("extra.show.onboarding.step.count", true)
                    i.putExtra("extra.boolean.survey.fallback", true)
                    startActivity(i)
                }
            }
            // Advance the progress indicator
            else {
                stepperIndicator!!.advanceStep()

                // Log whether this is the hard or the soft gate
                if(SyncStatusManager.gateType == 2)
                    logEvent(FirebaseEventsEnum.EVENT_HARD_GATE_LANDED)
                else
                    logEvent(FirebaseEventsEnum.EVENT_SOFT_GATE_LANDED)

                // A hard gate (type 2) blocks back navigation until access is granted.
                if(SyncStatusManager.gateType == 2)
                    setBackNavigationEnabled(false)
            }

            if (buttonState === ButtonState.UapSettingsButton) {
                stepperIndicator!!.setText(R.string.UsagePermissionFailedStart)
            }
            buttonState = ButtonState.Default
        }
    }

    /**
     * Permission still missing; shows the gate texts once
     */
    override fun onUsageAccessDenied() {
        // Texts are set once per instance, and only for gate types 1 and 2. Any other type keeps
        // the layout's texts.
        if(!gateTextsShown){
            // A missing terms value is read as "0".
            val isFreshInstall = !AppVersionUtils.isDifferentFromAppVersion(this, controller!!.syncFetchPreference("terms_of_use_accepted", 0.toString()))
            when (SyncStatusManager.gateType) {

                // If in hard gate
                2 -> setGateTexts(
                    if (isFreshInstall) R.string.LetsGetStarted else R.string.UsagePermissionGoodNews,
                    if (isFreshInstall) R.string.UsagePermissionInstallExplanation else R.string.UsagePermissionGoodNewsExplanation1,
                    if (isFreshInstall) R.string.UsagePermissionInstallExplanationSwitch else R.string.UsagePermissionGoodNewsExplanation2,
                    if (isFreshInstall)R.string.GoToSettings else R.string.OkContinue
                )
                // If in soft gate
                1 -> setGateTexts(
                    if (isFreshInstall) R.string.LetsGetStarted else R.string.UsagePermissionGoodNews,
                    if (isFreshInstall) R.string.UsagePermissionInstallExplanation else R.string.UsagePermissionGoodNewsExplanation1,
                    if (isFreshInstall) R.string.UsagePermissionInstallExplanationSwitch else R.string.UsagePermissionGoodNewsExplanation2,
                    R.string.GivePermission
                )
            }
            gateTextsShown = true
        }
    }

    /**
     * Enum for what state the giveUapPermission button has
     */
    enum class ButtonState {
        UapSettingsButton, Default
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.uap_gate)
        // Without the extra, the target defaults to this class.
        var activityToLaunch: String? = javaClass.name
        giveButton = findViewById(R.id.btn_give_permission)
        uapPermissionView = findViewById(R.id.uap_view)
        stepperIndicator = findViewById(R.id.uap_stepper_indicator)

        // Get the extra from the intent, so we can re-launch the activity that was requesting
        // permission
        if (intent.hasExtra("extra.activity.to.launch")) {
            activityToLaunch = intent.getStringExtra("extra.activity.to.launch")
        }
        try {
            // A null extra makes !! throw. An unknown class leaves activityToLaunchClass null, so
            // nothing is launched on grant.
            activityToLaunchClass = Class.forName(activityToLaunch!!)
        } catch (e: ClassNotFoundException){
            e.printStackTrace()
        }

        // Build a UAP watcher
        usageAccessWatcher = UsageAccessWatcher(this, activityToLaunch)
        stepperIndicator!!.updateStepIndicator(intent.getBooleanExtra("extra.show.onboarding.step.count", false))
        giveButton!!.setOnClickListener(ScrollChangeListener(this))
        uapPermissionView!!.setOnClickListener(CompanyNameClickListener(this))
    }

    /**
     * Tells the gate whether usage access is held; while it is missing, the watcher waits for the
     * user to grant it in the system settings.
     */
    override fun onResume() {
        super.onResume()
        if (DeviceUtils.isRestricted(this)) {
            onUsageAccessDenied()
            usageAccessWatcher!!.startWatching()
        } else {
            onUsageAccessGranted()
        }
    }

    override fun onPause() {
        super.onPause()
        // The extra defaults to true. The watcher is released only when the gate is finishing and
        // the caller did not pass false.
        val shouldFinishWhenResumed = intent.getBooleanExtra("ShouldFinishOnUapLaunch",
            true)

        // Release the watcher when the gate is finishing, unless the caller asked to keep it
        if (isFinishing && shouldFinishWhenResumed) {
            usageAccessWatcher?.let {
                it.stopWatching()
                grantHandled = false
            }
        }
    }
}
