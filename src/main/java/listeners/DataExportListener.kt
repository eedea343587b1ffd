package listeners

import androidx.lifecycle.lifecycleScope
import app.context2.ServiceLocator
import app.hibernation.Logger
import com.velnovel.android.mdm.client.common.activity.SettingsPrivacyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs when the privacy preferences post a data export request: exports the app's database, in
 * the background, as a copy in the backup folder of the external files directory.
 */
class DataExportListener(private val activity: SettingsPrivacyActivity) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val fileName = "data_export_" + System.currentTimeMillis()
            val exported = ServiceLocator.getInstance().persistentStoreManager.dump(null, fileName)
            Logger.d("DataExportListener", Logger.format("Data export [%s] done [%s]", fileName, exported.toString()))
        }
    }
}
