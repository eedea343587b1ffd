package consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import util.Event
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.transformLatest
import app.consent3.ConsentSettings

class DataPreferencesViewModel(
    private val workScheduler: WorkScheduler,
    private val store: ConsentSettings,
    private val isSubscribed: Boolean
) : ViewModel() {

    /**
     * transformLatest passes each value on unchanged. distinctUntilChanged drops a value equal to
     * the previous one, and conflate keeps only the newest when the collector is slower.
     * asLiveData starts collecting once an observer is active.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val state = store.getConsentDetails()
        .transformLatest { consentDetails -> emit(consentDetails) }
        .distinctUntilChanged()
        .conflate()
        .asLiveData()

    private val mutableSheetSubject = MutableLiveData<Event<ConsentDestination>>()
    val sheetSubject: LiveData<Event<ConsentDestination>> get() = mutableSheetSubject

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
