package consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Adapts the assisted factory to ViewModelProvider.Factory with the country read by the fragment.
 */
class IntelligenceConsentViewModelProviderFactory(
    private val factory: IntelligenceConsentViewModel.IntelligenceConsentViewModelFactory,
    private val country: String,
    private val isEu: Boolean,
) : ViewModelProvider.Factory {
    /**
     * Every requested class gets the IntelligenceConsentViewModel; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return factory.create(country, isEu) as T
    }
}
