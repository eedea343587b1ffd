/*
 * Decides whether the consent migration applies in the device's country by checking a country code
 * against a resource list of unsupported countries.
 */
package app.telephony

import android.content.res.Resources
import android.telephony.TelephonyManager
import com.velnovel.android.mdm.R
import java.util.Locale

class CountryChecker(
    val telephonyManager: TelephonyManager,
    val resources: Resources
) : CountryCheck {

    override fun isCountrySupported(): Boolean {
        val simCountryIso = telephonyManager.simCountryIso.takeUnless { it.isNullOrBlank() }
        // The length check applies only to the locale fallback: a SIM ISO of "US" gives "us", an
        // empty locale country gives null, and null makes the result false.
        val countryCode = simCountryIso?.lowercase() ?: Locale.getDefault().country.lowercase()
            .takeIf { it.length == 2 }

        return countryCode?.let {
            !resources.getStringArray(R.array.as_consent_migration_unsupported_countries)
                .any { unsupported -> unsupported.equals(countryCode, ignoreCase = true) }
        } == true
    }

}
