/*
 * Wraps the assisted factory as a ViewModelProvider.Factory, holding the five values read from the
 * fragment's arguments and passing them through on creation.
 */
package consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ConsentHostViewModelFactory(
    private val assistedFactory: ConsentHostViewModel.ViewModelFactory,
    private val automaticFlow: Boolean,
    private val startScreen: IntelligenceLevel,
    private val crashReportsVisible: Boolean,
    private val analyticsVisible: Boolean,
    private val adAttributionVisible: Boolean,
) : ViewModelProvider.Factory {
    /**
     * The requested modelClass is ignored. Whatever the assisted factory creates is cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return assistedFactory.create(
            automaticFlow = automaticFlow,
            startScreen = startScreen,
            crashReportsVisible = crashReportsVisible,
            analyticsVisible = analyticsVisible,
            adAttributionVisible = adAttributionVisible,
        ) as T
    }
}
