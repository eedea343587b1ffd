/*
 * Hands ViewModelProvider a consent preferences model built by the injected creator from the four
 * stored flags.
 */
package consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DataPreferencesViewModelProviderFactory(
    private val factory: DataPreferencesViewModel.DataPreferencesCreator,
    private val optIn: Boolean,
    private val optOut: Boolean,
    private val shareData: Boolean,
    private val personalized: Boolean
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so every request gets this model.
        return factory.create(optIn, optOut, shareData, personalized) as T
    }
}
