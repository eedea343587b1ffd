package consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import util.Event
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import app.consent3.ConsentSettings
import com.lorsatia.appsupport.consent.ConsentStates

class DataPreferencesViewModel(
    private val workScheduler: WorkScheduler,
    private val store: ConsentSettings,
    private val isSubscribed: Boolean
) : ViewModel() {

    /**
     * onEach requires a stored consent (DataPreferencesStateFunction); transformLatest passes each
     * value on unchanged. distinctUntilChanged drops a value equal to
     * the previous one, and conflate keeps only the newest when the collector is slower.
     * asLiveData starts collecting once an observer is active.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    val state = store.getConsentDetails()
        .onEach(DataPreferencesStateFunction(null) as suspend (ConsentStates?) -> Unit)
        .transformLatest { consentDetails -> emit(consentDetails) }
        .distinctUntilChanged()
        .conflate()
        .asLiveData()

    private val mutableSheetSubject = MutableLiveData<Event<ConsentDestination>>()
    val sheetSubject: LiveData<Event<ConsentDestination>> get() = mutableSheetSubject

    private val _result = MutableLiveData<Event<ConsentStates>>()
    val result: LiveData<Event<ConsentStates>> get() = _result

    /**
     * Opts in or out from the privacy settings: all four states take the choice, as on the consent
     * screen, and an opt-in ends any pending reconsider reminder.
     */
    suspend fun updateConsent(enabled: Boolean) {
        val consentState = ConsentStates(enabled, enabled, enabled, enabled)
        store.applyConsentState(consentState)
        if (enabled) {
            workScheduler.cancelWork("ReconsiderConsentWork")
        }
        _result.value = Event(consentState)
    }

    interface DataPreferencesCreator {
        fun create(
            optIn: Boolean,
            optOut: Boolean,
            shareData: Boolean,
            personalized: Boolean
        ): DataPreferencesViewModel
    }

    interface ConsentDestination {
        data class Web(val page: LegalDocument) : ConsentDestination
        data class Sheet(val subject: MoreInfoSubject = MoreInfoSubject.Intelligence) : ConsentDestination
        /**
         * Holds no data, so one shared instance stands for every dismissal.
         */
        object DismissedDestination : ConsentDestination
    }
}
