/*
 * Hosts a consent flow: it builds the view model from fragment arguments, swaps child screens in
 * response to view model state, and passes results between child fragments, the view model and the
 * parent fragment manager. Child results reach the view model through listeners on the child
 * fragment manager. View model events come back as either a child screen replacement, a result
 * sent to the parent, or a back-press toggle.
 */
package consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import com.lorsatia.appsupport.consent.model.IntelligenceConsentData
import com.velnovel.android.mdm.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ConsentHostFragment : HiltFragmentBase() {

    /**
     * Hilt injects this field on attach, which comes before the first read of viewModel in
     * onCreateView, so the factory lambda below sees it set.
     */
    @Inject
    lateinit var viewModelAssistedFactory: ConsentHostViewModel.ViewModelFactory

    /**
     * The lambda runs only when no view model exists yet in this fragment's store, so arguments
     * are read once and later changes to them are ignored.
     */
    private val viewModel: ConsentHostViewModel by viewModels {
        // With no arguments, every visibility flag and automaticFlow default to true and the start
        // screen defaults to Intelligence.
        val automaticFlow = arguments?.getBoolean("automatic_flow") ?: true
        // A stored value of another type makes this cast throw ClassCastException.
        val startScreen = (arguments?.getSerializable("start_screen") ?: IntelligenceLevel.Intelligence) as IntelligenceLevel
        val crashReportsVisible = arguments?.getBoolean("crash_reports_visible") ?: true
        val analyticsVisible = arguments?.getBoolean("analytics_v") ?: true
        val adAttributionVisible = arguments?.getBoolean("ad_attribution_visible") ?: true

        ConsentHostViewModelFactory(
            viewModelAssistedFactory,
            automaticFlow = automaticFlow,
            startScreen = startScreen,
            crashReportsVisible = crashReportsVisible,
            analyticsVisible = analyticsVisible,
            adAttributionVisible = adAttributionVisible,
        )
    }

    // Bound to the fragment lifecycle; enabled or disabled by the current screen state
    private val backPressedCallback: OnBackPressedCallback by lazy {
        // Lazy, so the activity is read only once a screen state arrives, after the
        // fragment is attached.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            onBackPressed = { viewModel.onBackPressed() },
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_consent_host, container, false)
            ?: throw NullPointerException("rootView")
        // The layout root must itself be a FragmentContainerView, or this cast throws.
        val containerView = rootView as FragmentContainerView

        viewModel.result.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let { states ->
                sendConsentResult(states)
            }
        }
        // This request key also has a listener on the child manager below, so child button clicks
        // go into the view model and this observer re-sends levels to the parent manager.
        viewModel.screen.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { level ->
                // Forwards the selected button to the parent fragment manager
                setFragmentResult(
                    "com.lorsatia.appsupport.consent.SUBMIT_INTELLIGENCE_BUTTON_CLICK",
                    bundleOf("com.lorsatia.appsupport.consent.INTELLIGENCE_CLICK" to level),
                )
            }
        }
        viewModel.state.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { state ->
                childFragmentManager.commit {
                    // Replace, not add, so each state event leaves exactly one child screen in the
                    // container.
                    replace(
                        R.id.container,
                        when (state.screen) {
                            ConsentHostViewModel.ConsentScreen.Review -> WifiPreferenceHolder()
                            // ReconsiderIntelligence and Intelligence share one fragment and
                            // differ only in the reconsider flag.
                            ConsentHostViewModel.ConsentScreen.ReconsiderIntelligence -> IntelligenceConsentFragment().apply {
                                arguments = Bundle().apply {
                                    putBoolean("reconsider", true)
                                }
                            }
                            ConsentHostViewModel.ConsentScreen.Intelligence -> IntelligenceConsentFragment().apply {
                                arguments = Bundle().apply {
                                    putBoolean("reconsider", false)
                                }
                            }
                        }
                    )
                    // Lets the fragment manager optimize this transaction's operations.
                    setReorderingAllowed(true)
                }
                // Only enabled states intercept back presses; disabled ones let other callbacks or
                // the default behaviour handle them. The first read here creates and registers the
                // callback.
                backPressedCallback.isEnabled = state.handleBackPresses
            }
        }
        // Any result on this key triggers the click, and its bundle is ignored. Tying listeners to
        // viewLifecycleOwner removes them when the view is destroyed.
        childFragmentManager.setFragmentResultListener(
            "com.lorsatia.appsupport.consent.CONSENT_REVIEW",
            viewLifecycleOwner,
        ) { requestKey, _ ->
            when (requestKey) {
                "com.lorsatia.appsupport.consent.CONSENT_REVIEW" -> viewModel.onReviewConsentClick()
            }
        }
        // A missing value or one of another type fails the safe cast, and then nothing is
        // submitted.
        childFragmentManager.setFragmentResultListener(
            "com.lorsatia.appsupport.consent.SUBMIT_INTELLIGENCE_CONSENT",
            viewLifecycleOwner,
        ) { _, bundle ->
            (bundle.getSerializable("com.lorsatia.appsupport.consent.INTELLIGENCE_CONSENT") as? IntelligenceConsentData)
                ?.let(viewModel::onSubmitIntelligenceConsent)
        }

        childFragmentManager.setFragmentResultListener(
            "com.lorsatia.appsupport.consent.SUBMIT_INTELLIGENCE_BUTTON_CLICK",
            viewLifecycleOwner,
        ) { _, bundle ->
            (bundle.getSerializable("com.lorsatia.appsupport.consent.INTELLIGENCE_CLICK") as? IntelligenceButtonTypes)
                ?.let(viewModel::onIntelligenceConsentButtonSelect)
        }
        return containerView
    }
}
