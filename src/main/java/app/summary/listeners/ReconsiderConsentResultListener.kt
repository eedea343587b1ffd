package app.summary.listeners

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.lifecycleScope
import app.consent2.ReconsiderConsentLauncher
import app.consent2.reconsiderShownCoroutine
import app.status.fromBundle
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity
import kotlinx.coroutines.launch

/**
 * Listener for the Reconsider Consent sheet's result: records that the sheet was shown and passes
 * the reported status code to the launcher's callback.
 */
class ReconsiderConsentResultListener(
    private val consentController: ReconsiderConsentLauncher?,
    private val activity: SummaryActivity
) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val controller = consentController!!
        activity.lifecycleScope.launch {
            controller.reconsiderShownCoroutine()
        }
        controller.onReconsiderConsentCallback.onResult(result.fromBundle())
    }

}
