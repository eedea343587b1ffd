/*
 * Base activity that shows AppDialog instances one at a time from a queue and connects the shared
 * PhoenixController and the mdm_preferences file to the activity lifecycle. enqueueDialog appends
 * a dialog and, if nothing is on screen, shows the head of the queue. onDialogDismissed pops that
 * head and posts showNextDialog to show the next one. onPause hides the head and empties the
 * queue. onCreate must run before anything that dereferences controller or prefs. Between onResume
 * and onPause the controller's dataManager listener is this activity, and onComplete forwards to
 * the showConsentFragment hook that subclasses override.
 */
package com.velnovel.android.mdm.client.common.activity

import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import app.plan.view.DialogActionListener
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.dialog.AppDialog
import com.velnovel.android.mdm.client.common.dialog.DialogType
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import com.velnovel.android.mdm.service.utils.AppVersionUtils
import concurrent.BlockingRunner
import androidx.fragment.app.Fragment
import listeners.ThemedActivity
import app.hibernation.Logger
import androidx.core.app.NotificationManagerCompat
import app.phoenix.PhoenixController
import plans.UsageResponseListener
import app.hibernation.DialogUseCase
import java.util.ArrayList

abstract class BaseActivity : ThemedActivity(), DialogActionListener, UsageResponseListener.CompletionCallback {
    @JvmField
    var connectivityManager: ConnectivityManager? = null
    lateinit var prefsEditor: SharedPreferences.Editor
    lateinit var prefs: SharedPreferences
    @JvmField
    var currentActivity: BaseActivity? = null
    @JvmField
    var controller: PhoenixController? = null
    lateinit var useCase: DialogUseCase
    lateinit var analyticsTracker: AnalyticsTracker

    @JvmField
    val dialogQueue: ArrayList<AppDialog> = ArrayList<AppDialog>()
    @JvmField
    var dialogShowing = false
    var queueLimit = 2
    val multipleAlarmsAllowed = true
    @JvmField
    var dialogFlag = false

    /**
     * Adds rather than replaces, so fragments already in content_frame stay. commit schedules the
     * transaction and does not run it at once.
     */
    fun showFragment(fragment: Fragment) {
        val fmgr = supportFragmentManager
        val trans = fmgr.beginTransaction()
        trans.add(R.id.content_frame, fragment, null)
        trans.commit()
    }

    fun dismissDialogsOfType(type: DialogType) {
        val queue = dialogQueue
        // Walks from the end so that removeAt never shifts an index not yet visited. A matching
        // head that is on screen is dismissed and left at index 0, where onDialogDismissed pops it
        // only if it is that same instance.
        var i = queue.size
        while (--i >= 0) {
            val dialog = queue[i]
            if (dialog.dialogType == type) {
                if (i == 0 && dialogShowing) {
                    dialog.dismiss()
                } else {
                    queue.removeAt(i)
                }
            }
        }
    }

    /**
     * Looks up the system service on first use and returns the cached instance after that.
     */
    fun getConnectivityManager(): ConnectivityManager? {
        if (connectivityManager == null) {
            connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        return connectivityManager
    }

    /**
     * The head of the queue, or null when the queue is empty.
     */
    val currentDialog: AppDialog?
        get() = if (dialogQueue.isNotEmpty()) dialogQueue[0] else null

    val isMdmVersionChanged: Boolean
        get() = AppVersionUtils.isDifferentFromAppVersion(this,
            getPhoenixController()!!.syncFetchPreference("last_mdmversion", AppVersionUtils.getAppVersionName(this)))

    /**
     * Queue dialog for showing. It will be shown when it's its turn, if ever.
     */
    fun enqueueDialog(dialog: AppDialog?, allowInstance: Boolean) {
        val dialogQueue = dialogQueue
        dialog?.let { newDialog ->
            val type = newDialog.dialogType
            // A dialog is added if no queued dialog has its type or if allowInstance is true. The
            // AlarmDialog term is ANDed with multipleAlarmsAllowed, which is true. Example: with
            // queue [A of type X], a B of type X is dropped when allowInstance is false and
            // appended behind A when it is true.
            val addNew =
                (dialogQueue.none { it.dialogType == type } || allowInstance)
                    .and(if (type == DialogType.AlarmDialog) multipleAlarmsAllowed else true)
            if (addNew) {
                Logger.debug(TAG,
                    Logger.format("showDialog(allowMultipleInstancesPerType [%s], dialogClass [%s], queueLength [%d]",
                        allowInstance.toString(),
                        newDialog.javaClass.simpleName,
                        dialogQueue.size))
                dialogQueue.add(newDialog)
            }
        }
        // Runs even when dialog is null, so enqueueDialog(null, …) shows the head of a non-empty
        // queue. If show throws IllegalStateException, dialogShowing stays false and the dialog
        // stays queued for the next call.
        if (!dialogShowing && !dialogQueue.isEmpty()) {
            val fmgr = supportFragmentManager
            val trans = fmgr.beginTransaction()
            try {
                this.currentDialog?.show(trans, "dialog")
                dialogShowing = true
            } catch (e: IllegalStateException) {
            }

        }
    }

    open fun showDialogOfType(type: DialogType) {
        enqueueDialog(AppDialog.newInstance(type, null), true)
    }

    override fun onDialogDismissed(dialog: AppDialog) {
        dialogShowing = false
        val dialogQueue = dialogQueue
        if (dialogQueue.isEmpty()) {
            Logger.warn(TAG, "Empty dialog queue")
        } else {
            // Identity check. The head is popped only if it is the dismissed instance; otherwise
            // the queue is left as it is and a warning is logged.
            if (currentDialog === dialog) {
                dialogQueue.removeAt(0)
            } else {
                Logger.warn(TAG, "Dialog queue mismatch")
            }
            if (!dialogQueue.isEmpty()) {
                // Posted rather than called directly, so the next dialog is shown on a later pass
                // of the current thread's message loop, after this dismissal has finished.
                Handler().post { showNextDialog(null) }
            }
        }
    }

    /**
     * The app's dependencies are ready: screens that wait for them show their content here.
     */
    override fun onComplete() {
        showConsentFragment()
    }

    open fun showConsentFragment() {}

    override fun onDialogPositive(dialog: AppDialog) {}

    override fun onDialogNegative(dialog: AppDialog) {}

    /**
     * Consumes the menu key's ACTION_UP, so that event never reaches super. Every other event is
     * passed on.
     */
    final override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return event.keyCode == KeyEvent.KEYCODE_MENU && event.action == KeyEvent.ACTION_UP || super.dispatchKeyEvent(
            event)
    }

    /**
     * Calls enqueueDialog with allowInstance true, so no dialog is dropped for a duplicate type.
     * With null, it only shows the head if nothing is on screen.
     */
    open fun showNextDialog(dialog: AppDialog?) {
        enqueueDialog(dialog, true)
    }

    /**
     * Neither this method nor onRestoreInstanceState calls super, so this class writes nothing to
     * the bundle and restores nothing from it.
     */
    @SuppressLint("MissingSuperCall")
    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The editor and the reader both use the private mdm_preferences file that subclasses also
        // open.
        prefsEditor = getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit()
        prefs = getSharedPreferences("mdm_preferences", MODE_PRIVATE)

        currentActivity = this

        resources

        // Every later use of controller in this class goes through !!, so a null instance here
        // makes onPause, onResume and the preference getters throw.
        controller = PhoenixController.getInstance()
    }

    /**
     * Queued dialogs do not survive a pause: the showing one is hidden and the whole queue is
     * dropped. dataManager.listener refers to this activity only between onResume and onPause.
     */
    override fun onPause() {
        super.onPause()
        controller!!.dataManager!!.listener = null
        if (dialogShowing && currentDialog != null) {
            // Dismiss runs before clear, so the head is hidden while it is still queued. clear
            // then drops it along with every waiting dialog.
            currentDialog?.dismiss()
        }
        dialogQueue.clear()
    }

    override fun onResume() {
        super.onResume()
        // onAppResume runs before the listener is pointed at this activity.
        controller!!.onAppResume()
        controller!!.dataManager!!.listener = this
        invalidateOptionsMenu()

        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notifications = nm.activeNotifications

        // For each active notification with id 2222, useCase runs on a blocking call. When it
        // returns false the notification is cancelled; when it returns true the notification
        // stays.
        for (notification in notifications) {
            if (notification.id == 2222) {
                if (!BlockingRunner.execute { useCase(Unit) }) {
                    NotificationManagerCompat.from(this).cancel(2222)
                }
            }
        }

    }

    open fun getPhoenixController(): PhoenixController? {
        return controller
    }

    val isOnboardingComplete: Boolean
        get() = "1" == getPhoenixController()!!.syncFetchPreference("ONBOARDING_COMPLETE", "0")

    fun logEvent(eventType: FirebaseEventsEnum) {
        // analyticsTracker is lateinit and not set in this class, so it must be assigned before
        // the first call or access throws.
        analyticsTracker.logEvent(eventType)
    }

    companion object {
        private const val TAG = "BaseActivity"
    }
}
