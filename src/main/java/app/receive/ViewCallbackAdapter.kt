package app.receive

import android.content.ClipData
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.e0_2
import androidx.fragment.app.u0_2
import cancellation.CancelSignal
import com.lorsatia.appsupport.consent.ConsentStates
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import inject.ComponentProvider
import inject.DeferredComponent
import parsing.DateParser
import viewsupport.ContentPayload
import viewsupport.ViewContentSupport
import wc.Function1

/**
 * One view held as Any serves several callback roles; each method casts it to the type it needs,
 * so calling a method that does not match the wrapped object throws ClassCastException.
 */
class ViewCallbackAdapter(val view: Any) : CommitContentListener, CancelSignal.OnCancelListener, e0_2, DeferredComponent.Handler {

    fun receiveContent(request: MinIdRowMapper, i: Int, bundle: Bundle?): Boolean {
        val targetView = view as View
        val inputContentInfo = request.impl
        var bundle: Bundle? = bundle

        //region Set shouldIncludeLinkPermission flag
        val shouldIncludeLinkPermission: Boolean
        // Bit 1 of the flags asks for the permission request first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.NOUGAT_MR1 && (i and 1) != 0) {
            try {
                inputContentInfo.requestPermission()
            } catch (e: Exception) {
                // If the permission cannot be obtained, the content is refused rather than handed
                // on with a URI the receiver may not be able to read.
                return false
            }

            shouldIncludeLinkPermission = true
        } else {
            shouldIncludeLinkPermission = false
        }
        //endregion

        //region Add the input content info to the bundle (if required)
        if (shouldIncludeLinkPermission) {
            val linkUri = inputContentInfo.getInputContentInfo() as Parcelable?
            val newBundle = bundle?.let { Bundle(it) } ?: Bundle()
            newBundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", linkUri)
            bundle = newBundle
        }
        //endregion

        //region Wrap the description and content uri in clip data
        val clip = ClipData(
            inputContentInfo.getDescription(),
            ClipData.Item(inputContentInfo.getContentUri())
        )
        //endregion

        //region Build the payload for the current api level
        // Pick the payload builder based on api level
        val clipData: ContentPayload.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContentPayload.PlatformBuilder(clip, 2)
        } else {
            ContentPayload.LegacyBuilder(clip, 2)
        }
        clipData.setLinkUri(inputContentInfo.getLinkUri())

        // Add extras if desired
        clipData.setExtras(bundle)

        // A null result means the view consumed the payload
        if (ViewContentSupport.performReceiveContent(targetView, clipData.build()) == null) {
            return true
        }

        // A non-null result means some content was left unconsumed, so it is reported as not
        // handled.
        return false
        //endregion
    }

    fun beginDatabaseTransaction(): Any? {
        val database = view as SQLiteDatabase
        // Reads DateParser's shared value; the result is not used
        DateParser.defaultFormat
        database.beginTransaction()
        // Always returns null; the only effect is the transaction started above.
        return null
    }

    override fun c(bundle: Bundle, requestKey: String) {
        @Suppress("UNCHECKED_CAST")
        val submitConsent = view as Function1<ConsentStates, Unit>
        // Any other request key is ignored.
        if (requestKey == "com.lorsatia.appsupport.consent.SUBMIT_CONSENT") {
            // Throws if the consent states entry is missing or holds another type.
            submitConsent.invoke(bundle["com.lorsatia.appsupport.consent.CONSENT_STATES"] as ConsentStates)
        }
    }

    override fun onCancel() {
        (view as u0_2.b_2).a()
    }

    override fun setNativeComponent(nativeComponent: ComponentProvider) {
        CrashlyticsNativeComponentDeferredProxy.a(view as CrashlyticsNativeComponentDeferredProxy, nativeComponent)
    }

}
