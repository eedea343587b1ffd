package consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import com.velnovel.android.mdm.R

/**
 * Data preferences screen: shows the stored consent choices, kept up to date from the store; the
 * intelligence switch opts in or out, and a button requests a data export.
 */
class ConsentFragment : HiltFragmentWithComponent() {
    lateinit var viewModelAssistedFactory: DataPreferencesViewModel.DataPreferencesCreator

    val viewModel: DataPreferencesViewModel by viewModels {
        DataPreferencesViewModelProviderFactory(
            viewModelAssistedFactory,
            arguments?.getBoolean("opt_in") ?: false,
            arguments?.getBoolean("opt_out") ?: false,
            arguments?.getBoolean("share_data") ?: false,
            arguments?.getBoolean("personalized") ?: false,
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_data_preferences, container, false)
        val intelligence = root.findViewById<SwitchCompat>(R.id.consent_intelligence_switch)!!
        val crashReports = root.findViewById<SwitchCompat>(R.id.consent_crash_reports_switch)!!
        val analytics = root.findViewById<SwitchCompat>(R.id.consent_analytics_switch)!!
        val adAttribution = root.findViewById<SwitchCompat>(R.id.consent_ad_attribution_switch)!!
        val toggle = ToggleListener(this, 0)
        viewModel.state.observe(viewLifecycleOwner) { states ->
            // The stored state is shown without counting as the user's toggle.
            intelligence.setOnCheckedChangeListener(null)
            intelligence.isChecked = states?.interestBasedAdvertising ?: false
            intelligence.setOnCheckedChangeListener(toggle)
            crashReports.isChecked = states?.crashReporting ?: false
            analytics.isChecked = states?.usageAnalytics ?: false
            adAttribution.isChecked = states?.adPersonalization ?: false
        }
        viewModel.result.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { sendConsentResult(it) }
        }
        root.findViewById<View>(R.id.data_export_button)!!.setOnClickListener {
            setFragmentResult("com.lorsatia.appsupport.consent.DATA_EXPORT", bundleOf())
        }
        return root
    }
}
