/*
 * Stores consent choices as booleans in SharedPreferences and exposes them both as a one-off
 * snapshot and as a live flow. Writes use apply(), so they are committed asynchronously. Reads
 * parse the whole preference map through mapToConsentStates, which gives null unless all four
 * consent keys are present. saveConsent writes defaults only when no complete state exists yet.
 * isConsentGiven combines the last-shown timestamp, the review flag, the reminder flag and the
 * stored ad choice.
 */
package app.consent3

import android.content.SharedPreferences
import app.hibernation2.TimeProvider
import app.status.asFlow
import app.status.onChangeFlow
import app.telephony.CountryChecker
import com.lorsatia.appsupport.consent.ConsentStates
import java.util.Calendar
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onStart

/**
 * The consent flow emits the current preference snapshot before any change events and drops
 * consecutive equal maps, so a new collector gets the present state at once with no repeats.
 */
class SharedPreferencesConsentManager(
    private val calendarProvider: TimeProvider,
    private val sharedPreferences: SharedPreferences,
    private val countryManager: CountryChecker
) : ConsentSettings {
    // Flow of preference maps, mapped to consent states
    private val consentStatesFlow =
        ConsentStatesFlow(
            sharedPreferences.onChangeFlow()
                .onStart { emitAll(sharedPreferences.asFlow()) }
                .distinctUntilChanged(),
            this
        )

    override fun setAdsConsent(value: Boolean) {
        with(sharedPreferences.edit()) {
            putBoolean("consent_intelligence", value)
            apply()
        }
    }

    override fun updateConsent(value: Boolean) {
        with(sharedPreferences.edit()) {
            putBoolean("consent_reconsider_reminder_enabled", value)
            apply()
        }
    }

    override suspend fun isConsentGiven(): Boolean {
        // A missing timestamp defaults to the current time, so before markConsentShown has run,
        // expiry is measured from this call.
        val lastShown = sharedPreferences.getLong("consent_reconsider_last_shown", Calendar.getInstance().timeInMillis)
        val reminderDue = calendarProvider.isExpired(lastShown)
        // Gives true only when the reminder is due, no review is flagged, reminders are enabled
        // and a complete stored state declines interest-based advertising. For example, a due
        // reminder with consent_intelligence false gives true.
        return when {
            !reminderDue -> false
            isReviewRequired() -> false
            !isReconsiderReminderEnabled() -> false
            else -> {
                when {
                    getConsentState() != null -> !getConsentState()!!.interestBasedAdvertising
                    else -> false
                }
            }
        }
    }

    override fun applyConsentState(states: ConsentStates) {
        with(sharedPreferences.edit()) {
            putBoolean("consent_intelligence", states.interestBasedAdvertising)
            putBoolean("consent_crash_reports", states.crashReporting)
            putBoolean("consent_analytics", states.usageAnalytics)
            putBoolean("consent_ad_attribution", states.adPersonalization)
            apply()
        }
    }

    override suspend fun saveConsent(value: Boolean?) {
        // Returns early for a null choice or when a complete state is already stored, so an
        // existing choice is never overwritten here.
        if (value == null) return
        if (getConsentState() != null) return

        // In an unsupported country only the review flag is stored, so getConsentState stays null
        // and isConsentGiven returns false.
        if (!countryManager.isCountrySupported()) {
            with(sharedPreferences.edit()) {
                putBoolean("consent_review_required", true)
                apply()
            }
            return
        }
        // The caller's value fills the first constructor argument and the other three are always
        // true.
        val states = ConsentStates(value, true, true, true)
        applyConsentState(states)
    }

    override fun markConsentShown() {
        with(sharedPreferences.edit()) {
            // Stores epoch milliseconds, which isConsentGiven later passes to isExpired.
            putLong("consent_reconsider_last_shown", Calendar.getInstance().timeInMillis)
            apply()
        }
    }

    override fun isReviewRequired(): Boolean = sharedPreferences.getBoolean("consent_review_required", false)
    /**
     * Reminders count as enabled until updateConsent stores false.
     */
    override fun isReconsiderReminderEnabled(): Boolean = sharedPreferences.getBoolean("consent_reconsider_reminder_enabled", true)
    override fun getConsentState(): ConsentStates? {
        // Reads the full preference map on every call, so each check sees the latest applied
        // values.
        val all = sharedPreferences.all
        return all.mapToConsentStates()
    }

    override fun getConsentDetails(): ConsentStatesFlow = consentStatesFlow

    companion object {

        /**
         * Needs all four keys to hold booleans. If even one of them is absent, the function
         * returns null rather than a partial state.
         */
        @JvmStatic
        fun Map<String, Any?>.mapToConsentStates(): ConsentStates? {
            // Extract consent values from the map
            val interestBased = this["consent_intelligence"] as Boolean?
            val crashReporting = this["consent_crash_reports"] as Boolean?
            val usageAnalytics = this["consent_analytics"] as Boolean?
            val adPersonalization = this["consent_ad_attribution"] as Boolean?

            // If all consent values are present, map them to ConsentStates
            return if (interestBased != null && crashReporting != null && usageAnalytics != null && adPersonalization != null) {
                ConsentStates(
                    interestBasedAdvertising = interestBased,
                    crashReporting = crashReporting,
                    usageAnalytics = usageAnalytics,
                    adPersonalization = adPersonalization
                )
            } else {
                null // Return null if any of the consent values are missing
            }
        }
    }
}
