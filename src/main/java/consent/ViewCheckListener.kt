/*
 * Mirrors a toggle's checked state into the view model's consentVisible flag; the button argument
 * is ignored.
 */
package consent

import android.widget.CompoundButton

class ViewCheckListener(
    private val fragment: IntelligenceConsentFragment,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        fragment.run { viewModel.consentVisible = isChecked }
    }
}
