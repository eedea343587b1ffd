package consent

import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class ToggleListener(
    private val fragment: Fragment,
    private val type: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        // Type 0 requires the privacy preferences ConsentFragment and any other type an
        // IntelligenceConsentFragment; a mismatched pairing throws ClassCastException.
        when (type) {
            0 -> {
                val viewModel = (fragment as ConsentFragment).viewModel
                // Runs in viewModelScope, so the consent update is cancelled if the view model is
                // cleared.
                viewModel.viewModelScope.launch { viewModel.updateConsent(isChecked) }
            }
            else -> (fragment as IntelligenceConsentFragment).viewModel.infoVisible = !isChecked
        }
    }
}
