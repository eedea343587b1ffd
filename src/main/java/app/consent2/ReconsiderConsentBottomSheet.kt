/*
 * Bottom sheet that asks the user to reconsider consent, with its view built in setupDialog. Its
 * allow, deny and close buttons all use action 0 listeners. Each of these saves the checkbox,
 * dismisses the dialog and posts a result under reconsider_consent_sheet: OK for allow, CLOSE for
 * deny and close.
 */
package app.consent2

import android.app.Dialog
import androidx.lifecycle.lifecycleScope
import app.consent3.ConsentManager
import app.databinding.FragmentReconsiderConsentSheetBinding
import com.velnovel.android.mdm.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ReconsiderConsentBottomSheet : HiltBottomSheetFragment() {

    private var _binding: FragmentReconsiderConsentSheetBinding? = null

    /**
     * Throws if read before setupDialog or after onDestroyView, because the backing field is null
     * then.
     */
    private val binding get() = _binding!!

    @Inject lateinit var consentStore: ConsentManager

    override fun getTheme() = R.style.ConsentBottomSheetDialog

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Each button gets a listener holding this sheet and the dialog, so every branch can reach
     * both.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        _binding = FragmentReconsiderConsentSheetBinding.inflate(layoutInflater).also {
            with(it) {
                allowButton.setOnClickListener(SheetActionClickListener(
                    this@ReconsiderConsentBottomSheet,
                    0,
                    dialog
                ))
                denyButton.setOnClickListener(ConsentSheetClickListener(
                    this@ReconsiderConsentBottomSheet,
                    0,
                    dialog
                ))
                closeButton.setOnClickListener(SheetDismissClickListener(
                    this@ReconsiderConsentBottomSheet,
                    dialog))
            }
            dialog.setContentView(it.root)
        }
    }

    fun checkReconsiderCheckBox(){
        lifecycleScope.launch {
            // Passes the inverse of the don't-ask-again box: unchecked sends true, and checked
            // sends false.
            consentStore.updateConsent(!binding.shouldNotAskAgainCheckbox.isChecked)
        }
    }
}
