/*
 * Resolves legal document links: privacy policy and terms of service come from string resources
 * looked up by name at runtime, the other two pages from compiled resource ids, and each string is
 * parsed into a Uri.
 */
package consent

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import app.status.getIdentifierOrNull
import com.velnovel.android.mdm.R

internal fun Context.getStringResource(name: String): String {
    // A missing resource throws instead of yielding a fallback string.
    return resources.getIdentifierOrNull(name, "string", packageName)?.let {
        getString(it.toInt())
    } ?: throw IllegalStateException("You must provide a string resource named '$name'.")
}

internal fun Fragment.webpageUri(webpage: LegalDocument): Uri {
    return when (webpage) {
        LegalDocument.Company -> getString(R.string.as_consent_url_company)
        LegalDocument.PrivacyPolicy -> requireContext().getStringResource("as_consent_url_privacy_policy")
        LegalDocument.TermsOfService -> requireContext().getStringResource("as_consent_url_terms_of_service")
        LegalDocument.DataCollectionPrinciples -> getString(R.string.as_consent_url_data_collection_principles)
    }.let { Uri.parse(it) }
}
