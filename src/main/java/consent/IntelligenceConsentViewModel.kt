/*
 * Backs the intelligence consent screen: Continue and Deny turn the region and two checkbox flags
 * into IntelligenceConsentData, then post which button was pressed. Creating the model launches a
 * call that records in the consent store that the screen was shown. Results go out wrapped in
 * Event on LiveData.
 */
package consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorsatia.appsupport.consent.model.IntelligenceConsentData
import util.Event
import kotlinx.coroutines.launch
import app.consent3.ConsentSettings

class IntelligenceConsentViewModel(
    private val store: ConsentSettings,
    val isEu: Boolean,
    val country: String
) : ViewModel() {

    private val mutableConsentState = MutableLiveData<Event<IntelligenceConsentData>>()
    val consentState: LiveData<Event<IntelligenceConsentData>>
        get() = mutableConsentState

    val pendingState = MutableLiveData<Event<Unit>>()

    internal val mutableSheetSubject = MutableLiveData<Event<ConsentSheetSubject>>()
    val sheetSubject: LiveData<Event<ConsentSheetSubject>> get() = mutableSheetSubject

    val buttonClick = MutableLiveData<Event<IntelligenceButtonTypes>>()

    /** The non-GDPR consent checkbox. */
    var consentVisible = true
    /** Cleared by the "don't ask again" checkbox. */
    var infoVisible = true

    /**
     * Analytics is allowed unless this is a non-EEA user who unticked the consent checkbox; ads
     * stay allowed unless the user asked not to be asked again.
     */
    fun onContinueClick() {
        // Example: isEu false, country "US" and the checkbox cleared gives disable true; country
        // "FR" or isEu true keeps disable false whatever the checkbox says. The lookup is an
        // exact, case-sensitive string match.
        val disable = !isEu && !EEA_COUNTRY_CODES.contains(country) && !consentVisible
        mutableConsentState.value = Event(IntelligenceConsentData(disable.not(), infoVisible))
        // setValue notifies active observers at once, so consentState observers already have the
        // data when the button event goes out.
        buttonClick.value = Event(IntelligenceButtonTypes.Continue)
    }

    fun onDenyClick() {
        // Deny turns the first value off for every region and keeps the don't-ask-again choice.
        mutableConsentState.value = Event(IntelligenceConsentData(false, infoVisible))
        buttonClick.value = Event(IntelligenceButtonTypes.Deny)
    }

    init {
        markConsentAsShown()
    }

    private fun markConsentAsShown() {
        // viewModelScope cancels this call if the model is cleared before it finishes; it runs
        // once per model, not per recreated view.
        viewModelScope.launch {
            store.markConsentShown()
        }
    }

    interface ConsentSheetSubject {
        data class Web(val page: LegalDocument) : ConsentSheetSubject
        data class Sheet(val subject: MoreInfoSubject = MoreInfoSubject.Intelligence) : ConsentSheetSubject
    }

    interface IntelligenceConsentViewModelFactory {
        /**
         * Argument order is country then isEu, unlike the constructor.
         */
        fun create(country: String, isEu: Boolean): IntelligenceConsentViewModel
    }

    companion object {

        val EEA_COUNTRY_CODES: List<String> = listOf(
            "AT",
            "BE",
            "BG",
            "HR",
            "CY",
            "CZ",
            "DK",
            "EE",
            "FI",
            "FR",
            "DE",
            "EL",
            "HU",
            "IE",
            "IT",
            "LV",
            "LT",
            "LU",
            "MT",
            "NL",
            "PL",
            "PT",
            "RO",
            "SK",
            "SI",
            "ES",
            "SE",
            "GB",
            "CH",
            "NO",
            "IS",
            "LI",
            "BR",
            "AR",
            "AU",
            "NZ",
            "CA",
            "JP",
            "KR"
        )
    }
}
