package consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import app.consent3.ConsentSettings
import com.lorsatia.appsupport.consent.ConsentStates
import com.lorsatia.appsupport.consent.model.IntelligenceConsentData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import notification.ReviewNotification
import util.Event
import androidx.lifecycle.viewModelScope

/**
 * Builds the consent flow from the store, the constructor flags and the current screen position.
 */
class ConsentHostViewModel(
    val reviewConsentNotification: ReviewNotification,
    val reconsiderNotification: ReviewNotification,
    val store: ConsentSettings,
    val workScheduler: WorkScheduler,
    val intelligenceRequired: Boolean,
    val startScreen: IntelligenceLevel
) : ViewModel() {

    /**
     * Screen order is decided once per collection: with consent already given only
     * ReconsiderIntelligence is shown; otherwise Review (when review is required) comes before
     * Intelligence.
     */
    private val navGraph = flow {
        val screens = mutableListOf<ConsentScreen>()

        if (store.isConsentGiven()) {
            screens.add(ConsentScreen.ReconsiderIntelligence)
        } else {
            if (store.isReviewRequired()) {
                screens.add(ConsentScreen.Review)
            }

            if (intelligenceRequired) {
                screens.add(ConsentScreen.Intelligence)
            } else if (startScreen != IntelligenceLevel.NOT_REQUIRED) {
                screens.add(ConsentScreen.Intelligence)
            }
        }

        emit(screens.toList())
    }

    // Index of the screen currently shown from the navigation graph
    private val screenIndex = MutableStateFlow(0)

    internal val _result = MutableLiveData<Event<ConsentStates>>()
    val result: LiveData<Event<ConsentStates>>
        get() = _result

    private val _screen = MutableLiveData<Event<IntelligenceButtonTypes>>()
    val screen: LiveData<Event<IntelligenceButtonTypes>>
        get() = _screen

    /**
     * screenIndex must stay inside the emitted list, since an empty graph has no valid index; back
     * presses are handled from the second screen on.
     */
    @Suppress("UNCHECKED_CAST")
    val state: LiveData<Event<ScreenState>> =
        combine(
            navGraph, screenIndex,
            ConsentHostScreenFunction(null) as suspend (List<ConsentScreen>, Int) -> Event<ScreenState>
        ).asLiveData()

    var intelligenceConsent: IntelligenceConsentData? = null

    /**
     * Moves on from the review screen to the next screen of the graph.
     */
    fun onReviewConsentClick() {
        screenIndex.value = screenIndex.value + 1
    }

    /**
     * Goes back to the previous screen of the graph; only enabled from the second screen on.
     */
    fun onBackPressed() {
        screenIndex.value = screenIndex.value - 1
    }

    /**
     * Keeps the choice and stores the resulting consent states.
     */
    fun onSubmitIntelligenceConsent(data: IntelligenceConsentData) {
        intelligenceConsent = data
        viewModelScope.launch { submitIntelligenceConsent(data) }
    }

    /**
     * Passes the clicked button on to the host activity.
     */
    fun onIntelligenceConsentButtonSelect(type: IntelligenceButtonTypes) {
        _screen.value = Event(type)
    }

    enum class ConsentScreen {
        Review,
        ReconsiderIntelligence,
        Intelligence
    }

    data class ScreenState(
        val screen: ConsentScreen,
        val handleBackPresses: Boolean
    )

    interface ViewModelFactory {
        fun create(
            automaticFlow: Boolean,
            startScreen: IntelligenceLevel,
            crashReportsVisible: Boolean,
            analyticsVisible: Boolean,
            adAttributionVisible: Boolean
        ): ConsentHostViewModel
    }
}
