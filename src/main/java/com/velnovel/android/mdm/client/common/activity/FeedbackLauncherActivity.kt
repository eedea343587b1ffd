/*
 * Collects a diagnostic bundle and hands it to the feedback screen. The activity shows a spinner
 * and asks for external storage permission. While resumed, it registers itself as the controller's
 * data-manager callback. fetchDebugPackage runs after the permission is granted or when onComplete
 * fires, and does nothing once onPause has cleared the callback. It dumps the database, drops
 * three tables from the dump and trims its usage rows to the current plan period, compresses the
 * dump into a temporary debug folder and zips that folder. It then fills the shared FeedbackConfig
 * fields and starts FeedbackActivity with the zip path before finishing itself.
 */
package com.velnovel.android.mdm.client.common.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.lorsatia.appsupport.feedback.FeedbackActivity
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.dialog.AppDialog
import com.velnovel.android.mdm.client.common.dialog.DialogType
import com.velnovel.android.mdm.service.entities.AppPermission
import com.velnovel.android.mdm.service.entities.PlanConfig
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum
import com.velnovel.android.mdm.service.utils.AppPermissionUtils
import com.velnovel.android.mdm.service.utils.DeviceUtils
import com.velnovel.android.mdm.service.utils.PeriodBoundary
import feedback.FeedbackConfig
import database2.DatabaseMigrations
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import app.context2.ServiceLocator
import app.hibernation.Logger
import plans.UsageResponseListener
import schema.ZendeskSettings
import app.utils.FeedbackCallback
import app.utils.FeedbackClickListener
import app.utils.FeedbackLaunchParams
import app.utils.FeedbackTask
import app.utils.ViewUtils

class FeedbackLauncherActivity : BaseActivity(), UsageResponseListener.Sentinel {

    /**
     * Visible from onCreate until onComplete hides it.
     */
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phone_layout_toolbar)
        progressBar = findViewById<ProgressBar>(R.id.loading_spinner)!!
        progressBar.setVisibility(View.VISIBLE)

        ViewUtils.setupToolbar(this)
        val toolbarTitle: TextView = findViewById(R.id.toolbar_title)!!
        toolbarTitle.text = getString(R.string.Title_Feedback)

        // The grant or denial comes back through onRequestPermissionsResult, which starts the
        // export on a grant.
        AppPermissionUtils.requestPermission(this, AppPermission.ExternalStorage)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the callback makes fetchDebugPackage a no-op while paused, because it only
        // proceeds when a callback is registered.
        controller!!.dataManager.callback = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request codes are matched against the enum ordinal. An empty grantResults, as when the
        // request is interrupted, matches neither branch, so nothing happens.
        if (requestCode == AppPermission.ExternalStorage
                .ordinal && grantResults.size > 0
            && grantResults[0] == PackageManager.PERMISSION_DENIED
        ) {
            // After a denial, shouldShowRequestPermissionRationale returns false when the user
            // chose not to be asked again, so a new request would show no prompt. True means
            // asking again still shows the system prompt.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    AppPermission.ExternalStorage.permissionName
                )
            ) {
                // The user chose not to be asked again, so show the rationale dialog
                // explaining how to enable the permission in the app settings
                enqueueDialog(
                    AppDialog.newInstance(DialogType.StoragePermissionRationaleDialog, null),
                    true
                )
            } else {
                // Permission still required but we can re-prompt
                AppPermissionUtils.requestPermission(this, AppPermission.ExternalStorage)
            }
        }
        if (requestCode == AppPermission.ExternalStorage
                .ordinal && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            // The export can start from here as well as from onComplete.
            fetchDebugPackage()
        }
    }

    override fun onResume() {
        super.onResume()

        // Register sentinel
        controller!!.dataManager.callback = this

        // Notify the controller that the app has resumed
        controller!!.onAppResume()
        // Stays false on Android 11 and up, so no dialog is queued there whatever the permission
        // state.
        var showRationale = false

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!AppPermissionUtils.isPermissionGranted(
                    this,
                    AppPermission.ExternalStorage
                )
                && !ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    AppPermission.ExternalStorage.permissionName
                )
            ) {
                // Storage permission is missing and can no longer be requested
                showRationale = true
            }
        }

        if (showRationale) {
            enqueueDialog(
                AppDialog.newInstance(DialogType.StoragePermissionRationaleDialog, null),
                true
            )
        }
    }

    /**
     * Builds the debug archive and launches the feedback screen, with every step running in
     * sequence on the calling thread. The dump must exist before it is opened and trimmed, and the
     * compressed copy must be made before the dump is deleted. The folder is zipped only after
     * extract.db has been placed in it.
     */
    fun fetchDebugPackage() {
        val plans = controller!!.syncFetchPlanByType(PlanModeTypeEnum.Mobile)
        val milliTime = System.currentTimeMillis()
        // Start of the current period of the first Mobile plan, in milliseconds. For example, if
        // the period started at 1000000 and now is 5000000, only usage rows between those two
        // values are kept below.
        val timestamp = (plans[0] as PlanConfig).clampToPeriodBoundary(
            Date(milliTime),
            PeriodBoundary.StartBoundary
        ).time

        val TAG = "PhoenixController"

        Logger.debug(TAG, "--> asyncFetchDebugPackage")
        // Non-null only while this activity is resumed, because onResume sets it and onPause
        // clears it. Otherwise the whole export is skipped.
        val sentinel = controller!!.dataManager.callback
        if (null != sentinel) {
            val locator = ServiceLocator.getInstance()

            // 1 - Create the debug folder in external storage
            val debugPackage = File(
                "${locator.context.getExternalFilesDir(null)}/mdm/backup/debug"
            )
            Logger.warn("tester", "debugPackage:" + debugPackage.absolutePath)
            // The mkdirs result is not checked here. If the folder cannot be created, the
            // isDirectory check before zipping sets result to false.
            debugPackage.mkdirs()

            // 2 - Get the persistent store
            val context = locator.context
            val store = locator.persistentStoreManager

            // 3 - Export the database to a file
            Logger.debug("PersistentStoreManager", "--> openOriginalDatabase")
            // Both times go into the name, for example database_extract_1000000_5000000.
            val dbName = "database_extract_" + timestamp + "_" + milliTime + ""

            var originalDatabase: File? = null
            var backupDatabase: SQLiteDatabase? = null
            // dump reports success as a boolean. The code then expects the dump at <external
            // files>/mdm/backup/<dbName>.
            var result = store.dump(null, dbName)
            Logger.debug("PersistentStoreManager", "--> openOriginalDatabase")
            try {
                if (result) {
                    try {
                        Logger.debug("PersistentStoreManager", Logger.format("Opening original database file [%s]", dbName))
                        val fileName = "${context.getExternalFilesDir(null)}/mdm/backup/" + dbName
                        originalDatabase = File(fileName)

                        // 4 - Open the exported copy and strip it down
                        backupDatabase = SQLiteDatabase.openDatabase(originalDatabase.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
                        // These statements act on the exported file opened above, which is then
                        // compressed and deleted.
                        backupDatabase.execSQL("DROP TABLE upgrade_mapping")
                        backupDatabase.execSQL("DROP TABLE triggered_alert")
                        backupDatabase.execSQL("DROP TABLE carrier")

                        // With the numbers above this reads DELETE FROM usage WHERE timestamp <
                        // 1000000 OR timestamp > 5000000.
                        val deleteUsageQuery = "DELETE FROM usage WHERE timestamp < " + timestamp + " OR timestamp > " + milliTime
                        Logger.debug("PersistentStoreManager", "Sql for deletion of time range: $deleteUsageQuery")
                        backupDatabase.execSQL(deleteUsageQuery)

                    } catch (ex: Exception) {
                        // A failure stops the remaining statements but is only logged.
                        // originalDatabase may already be set, so the copy step still runs on a
                        // partly trimmed file.
                        Logger.warn("PersistentStoreManager", Logger.format("    Failed to open database. Error [%s]", ex.message))
                    }
                }
            } finally {
                Logger.debug("PersistentStoreManager", "<-- openOriginalDatabase")

                // Closed before the file is compressed and deleted below.
                backupDatabase?.close()
            }

            var backupDatabasePathToCopy = ""
            // Set whenever dump succeeded, even if opening or trimming the file later failed.
            if (null != originalDatabase) {
                // 5 - Copy the exported database into the external files folder
                val fileName = "${context.getExternalFilesDir(null)}"
                val compressedDbPath = File(fileName, "$dbName.deflated")
                // Writes <dbName>.deflated into the external files root, outside the debug folder.
                result = DeviceUtils.copyFileCompressed(originalDatabase, compressedDbPath)
                if (result) {
                    backupDatabasePathToCopy = compressedDbPath.absolutePath
                } else {
                    Logger.debug(
                        "PersistentStoreManager",
                        Logger.format("    [%s] does not exist", compressedDbPath.absolutePath)
                    )
                    backupDatabasePathToCopy = ""
                }

                // Delete the exported database and its journal
                if (originalDatabase.exists()) {
                    // SQLite may leave a -journal file beside the database, so it is removed
                    // together with the dump.
                    val temp = File(originalDatabase.absolutePath + "-journal")
                    if (temp.exists()) {
                        temp.delete()
                    }
                    originalDatabase.delete()
                }
            }

            val fileToCopy = File(backupDatabasePathToCopy)
            // A file exists to copy only when compression succeeded. It becomes extract.db in the
            // debug folder, and the .deflated file and any journal are removed.
            if (fileToCopy.exists()) {
                DeviceUtils.copyFile(
                    fileToCopy,
                    File(debugPackage, "extract.db")
                )

                val temp = File(fileToCopy.absolutePath + "-journal")
                if (temp.exists()) {
                    temp.delete()
                }
                fileToCopy.delete()
            }

            // Zip the debug folder
            var debugInfoPath = ""
            // The archive sits in the backup folder beside the debug folder, not inside it, so
            // listFiles below does not pick up the zip itself.
            val zip = File(
                "${locator.context.getExternalFilesDir(null)}/mdm/backup/debug.info"
            )
            result = true
            // This happens when mkdirs failed. The feedback screen then gets an empty debug path.
            if (!debugPackage.isDirectory()) {
                Logger.error("Util", debugPackage.getAbsolutePath())
                result = false
            } else {
                val buffer = ByteArray(1024)
                var zipFile: ZipOutputStream? = null
                try {
                    zipFile = ZipOutputStream(FileOutputStream(zip))
                    // Each file in the debug folder becomes one top-level entry named after the
                    // file, read through a 1024-byte buffer.
                    val files: Array<File> = debugPackage.listFiles()
                    var inStream: FileInputStream? = null
                    for (f in files) {
                        zipFile.putNextEntry(ZipEntry(f.name))
                        try {
                            inStream = FileInputStream(debugPackage.absolutePath + File.separator + f.name)
                            var len = inStream.read(buffer)
                            // read returns -1 at the end of the stream, so copying stops at the
                            // first count that is not positive.
                            while (len > 0) {
                                zipFile.write(buffer, 0, len)
                                len = inStream.read(buffer)
                            }
                        } finally {
                            inStream!!.close()
                        }
                    }
                    zipFile.closeEntry()
                } catch (ioe: IOException) {
                    // An I/O error leaves debugInfoPath empty, even if a partial zip was written.
                    result = false
                } finally {
                    try {
                        zipFile?.close()
                    } catch (ioe2: IOException) {
                        ioe2.printStackTrace()
                    }
                }
            }
            if (result) {
                debugInfoPath = zip.absolutePath
            }

            // The debug folder is deleted whether or not zipping succeeded, so only debug.info
            // remains.
            DeviceUtils.deleteRecursively(debugPackage)
            // Start feedback
            val myActivity = sentinel as FeedbackLauncherActivity
            // If the activity is already finishing, the archive stays on disk and no feedback
            // screen opens.
            if (myActivity.isFinishing) {
                return
            }
            val launchParams =
                FeedbackLaunchParams(
                    myActivity,
                    debugInfoPath
                )

            val appName: String = myActivity.getString(R.string.app_name)
            // The support service ids are stored encoded and are decoded at launch.
            val zendeskAppId =
                DatabaseMigrations.xorDecode(ZendeskSettings.appId)
            val zendeskOAuthId =
                DatabaseMigrations.xorDecode(ZendeskSettings.oauthId)
            val categoryProvider =
                FeedbackTask(launchParams)

            val feedbackCustomListener =
                FeedbackClickListener(
                    launchParams
                )
            val feedbackCallback =
                FeedbackCallback(
                    launchParams
                )
            // The feedback screen is configured through fields of the shared FeedbackConfig
            // object, not through Intent extras. All of them are assigned before startActivity.
            FeedbackConfig.subject = appName
            FeedbackConfig.appNameTag = "mdm-android"
            FeedbackConfig.appVersion = "9.10.4"
            FeedbackConfig.zendeskUrl = myActivity.getString(R.string.support_server_url)
            FeedbackConfig.zendeskAppId = zendeskAppId
            FeedbackConfig.zendeskOAuthId = zendeskOAuthId
            FeedbackConfig.feedbackTheme =
                R.style.Feedback
            FeedbackConfig.configBase = categoryProvider
            FeedbackConfig.listener = feedbackCustomListener
            FeedbackConfig.feedbackCallback = feedbackCallback
            myActivity.startActivity(
                Intent(
                    myActivity,
                    FeedbackActivity::class.java
                )
            )
            // Finishing removes this launcher, so backing out of the feedback screen does not
            // return to the spinner.
            myActivity.finish()
        }
    }

    /**
     * Implements UsageResponseListener.Sentinel. It hides the spinner and runs the export, which
     * proceeds only if this activity is still the registered callback.
     */
    override fun onComplete() {
        progressBar.setVisibility(View.GONE)
        fetchDebugPackage()
    }

}
