package sdk

import android.content.Context
import app.config.AppConfig
import app.consent4.ConsentManagerHolder
import app.http.ConnectivityListener
import app.network2.JsonPostRequest
import app.tracking.EngineHolder
import com.velnovel.android.mdm.service.utils.DeviceUtils

/**
 * The survey SDK's client: the app's key, the installation's id (the tracking library's guid) and the
 * factory of requests to the survey host of the tracking library's config, signed for that id.
 */
class SdkClient(
    val context: Context,
    val applicationKey: String,
    val installationId: String,
    val requestFactory: JsonPostRequest
)

object SdkClients {
    @JvmStatic
    fun defaultOptions(context: Context): AppConfig = EngineHolder.getEngine(context)

    @JvmStatic
    fun create(context: Context, options: AppConfig): SdkClient {
        val installationId = ConsentManagerHolder.readGuid(context) ?: ""
        val signer = ConnectivityListener { DeviceUtils.buildSha256Token(installationId) }
        return SdkClient(context.applicationContext, context.packageName, installationId, JsonPostRequest(options, signer))
    }
}
