/*
 * Builds a Zendesk support ticket from the form fields and reports the outcome through status,
 * which the view model exposes as submitStatus. Construction also loads the category map from
 * resources. submit assembles a CreateRequest with the description, device and app tags and any
 * attachment tokens, sets an anonymous identity carrying the email, then creates the request.
 * status becomes SUCCESS or FAILURE in the provider callback, or FAILURE at once when no request
 * provider exists.
 */
package com.lorsatia.appsupport.feedback

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.MutableLiveData
import com.velnovel.android.mdm.service.utils.DeviceUtils
import app.utils.FeedbackClickListener
import app.utils.FeedbackTask
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.service.utils.BatteryOptimizer
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import feedback.FeedbackConfig
import java.io.File
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.CreateRequest
import zendesk.support.Request
import zendesk.support.Support

class FeedbackUseCase(
    val context: Context
) {

    /**
     * IDLE starts status; the view model sets WORKING, and the provider callback or
     * SubmitFeedbackLambda ends it with SUCCESS or FAILURE.
     */
    enum class SubmitStatus {
        IDLE, WORKING, SUCCESS, FAILURE
    }

    val support = Support.INSTANCE
    val zendesk = Zendesk.INSTANCE

    val config = FeedbackConfig.instance

    /**
     * Maps the second string of each referenced category array to its first, so an entry of ["A",
     * "b"] stores b -> A; each array needs at least two strings, and a repeated key keeps the last
     * entry.
     */
    val categories = run {
        val categories = HashMap<String, String>()
        // Throws ClassCastException unless configBase is a FeedbackTask.
        val resources = (FeedbackConfig.configBase as FeedbackTask).params.context.resources
        val array = resources.obtainTypedArray(R.array.Feedback_Categories)
        for (i in 0 until array.length()) {
            val item = array.getResourceId(i, -1)
            // getResourceId returns the -1 default for entries that are not resource references,
            // so those entries are skipped.
            if (item > 0) {
                val parts = resources.getStringArray(item)
                categories[parts[1]] = parts[0]
            }
        }
        array.recycle()
        categories
    }

    val placeholder = ""

    val status = MutableLiveData<SubmitStatus>().apply { value = SubmitStatus.IDLE }

    /**
     * The subject argument only feeds the subject tag, while the ticket subject always comes from
     * FeedbackConfig.subject; an empty attachments list sends no attachments.
     */
    fun submit(email: String, subject: String, description: String, attachments: List<String>) {
        val provider = support.provider()?.requestProvider()
        if (provider != null) {
            val request = CreateRequest().apply {
                setSubject(FeedbackConfig.subject)
                setDescription(description)
                // Spaces are stripped from the model and turned into underscores in the subject,
                // so a model "Pixel 7" gives model:Pixel7 and a subject "Bug report" gives
                // subject:Bug_report; language uses the first configured locale.
                setTags(arrayListOf(
                    "app-name:".plus(FeedbackConfig.appNameTag),
                    "app-version:".plus(FeedbackConfig.appVersion),
                    "country:".plus((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso),
                    "language:".plus(ConfigurationCompat.getLocales(context.resources.configuration).get(0)),
                    "model:".plus(Build.MODEL.replace(" ", "")),
                    "os-version:".plus(Build.VERSION.RELEASE),
                    "platform:Android",
                    "subject:".plus(subject.replace(" ", "_")),
                    "rooted:".plus(run {
                        val androidId =
                            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                        // Emulators and devices without an Android ID only count as rooted through Superuser.apk
                        val isDebuggable =
                            "sdk" == Build.PRODUCT || "google_sdk" == Build.PRODUCT || null == androidId
                        File("/system/app/Superuser.apk").exists() || !isDebuggable && File("/system/xbin/su").exists()
                    })
                ).apply {
                    // Extra tags are added only when a listener is set, which must be a
                    // FeedbackClickListener; a missing telephony service gives carrier:null, and
                    // HashMap iteration decides their order.
                    val listener = FeedbackConfig.listener
                    addAll(
                        if (listener != null) {
                            val params = (listener as FeedbackClickListener).params
                            val tags = HashMap<String, String?>()
                            val telephony =
                                params.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                            tags["carrier"] = if (telephony != null) telephony.networkOperator.trim() else null
                            tags["uap-enabled"] = (!DeviceUtils.isRestricted(params.context)).toString()
                            tags["is-whitelisted"] = BatteryOptimizer.isIgnoringBatteryOptimizations(params.context).toString()
                            tags.map { (key, value) -> "$key:$value" }
                        } else {
                            emptyList()
                        }
                    )
                })
                if (attachments.isNotEmpty()) {
                    setAttachments(attachments)
                }
            }
            // The identity is replaced before createRequest so the ticket is sent under an
            // anonymous identity carrying the entered email.
            zendesk.setIdentity(
                AnonymousIdentity.Builder()
                    .withEmailIdentifier(email)
                    .build()
            )
            provider.createRequest(request, object : ZendeskCallback<Request>() {
                override fun onSuccess(result: Request?) {
                    status.value = SubmitStatus.SUCCESS
                }

                override fun onError(error: ErrorResponse?) {
                    status.value = SubmitStatus.FAILURE
                }
            })
        } else {
            status.value = SubmitStatus.FAILURE
        }
    }
}
