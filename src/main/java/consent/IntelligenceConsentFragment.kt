/*
 * Shows a consent screen whose layout depends on the country code given to the view model. EU
 * users get allow and deny buttons plus an ask-again checkbox, while users outside both the EU and
 * the EEA list get a single continue button and a checkbox. The view model is created lazily on
 * first use, and creating it also records the reconsider flag in the companion object. Button
 * clicks go to the view model, and its three observed streams come back as a data-sharing sheet, a
 * browser page or a fragment result for the parent. Reaching the end of the scrolled content,
 * content that needs no scrolling, and reconsider mode all call resetViews.
 */
package consent

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.telephony.TelephonyManager
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import app.databinding.FragmentConsentIntelligenceBinding
import app.status.applyBold
import app.status.applyClickSpan
import app.status.formatInPlace
import app.status.getSpannableBuilder
import app.status.getSpannableString
import app.status.setImageResourceNameOrElse
import app.status.setVisibilityAnimated
import com.velnovel.android.mdm.R
import java.util.Locale
import javax.inject.Inject

class IntelligenceConsentFragment : HiltFragmentWithEntryPoint() {

    companion object ViewBinding {
        /**
         * Lives in the companion, so every instance shares it; it is overwritten each time a view
         * model factory lambda runs.
         */
        @JvmField
        var reconsiderMode = false

        /**
         * Enables both buttons and gives each a background-based outline, so any elevation shadow
         * follows the background shape; also hides the scroll-down hint text and arrow.
         */
        @JvmStatic
        fun resetViews(binding: FragmentConsentIntelligenceBinding) {
            with (binding) {
                with (allowButton) {
                    isEnabled = true
                    outlineProvider = ViewOutlineProvider.BACKGROUND
                }
                with (denyButton) {
                    isEnabled = true
                    outlineProvider = ViewOutlineProvider.BACKGROUND
                }
                scrollDownText.visibility = View.GONE
                scrollDownImage.visibility = View.GONE
            }
        }
    }

    @Inject lateinit var viewModelFactory: IntelligenceConsentViewModel.IntelligenceConsentViewModelFactory

    /**
     * Runs once, at the first read of viewModel (the isEu check in onCreateView), so
     * reconsiderMode is already set when it is checked at the end of onCreateView.
     */
    val viewModel: IntelligenceConsentViewModel by viewModels {
        val activity = requireActivity()

        // Takes the network country from the telephony service when one exists, otherwise the
        // configuration locale's country; uppercasing with Locale.ROOT turns, for example, "de"
        // into "DE" whatever the device locale is.
        val telephonyManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country: String = if (telephonyManager != null) {
            telephonyManager.networkCountryIso
        } else {
            activity.resources.configuration.locale.country
        }
        val countryCode = country.uppercase(Locale.ROOT)
        // If the arguments or the key are missing, the flag is false.
        reconsiderMode = arguments?.getBoolean("reconsider") ?: false
        IntelligenceConsentViewModelProviderFactory(viewModelFactory, countryCode, reconsiderMode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: android.os.Bundle?): View {

        val binding = FragmentConsentIntelligenceBinding.inflate(inflater, group, false)

        if (viewModel.isEu) {
            with (binding.denyButton) {
                val margin = resources.getDimensionPixelSize(R.dimen.as_consent_btn_margin_horizontal)
                // setMargins changes the existing params object, and assigning it back to the
                // button's layoutParams makes the view apply the change.
                with (layoutParams as ViewGroup.MarginLayoutParams) {
                    setMargins(margin, 0, margin, 0)
                    layoutParams = this
                }
            }
            with(binding.image) {
                visibility = View.GONE
            }
        } else {
            binding.image.setImageResourceNameOrElse("ic_as_consent_image") {
                it.visibility = View.GONE
            }
        }

        // Show checkbox only for non-EU and non-EEA country codes
        if (!viewModel.isEu && viewModel.country !in IntelligenceConsentViewModel.EEA_COUNTRY_CODES) {

            // Outside the EU and EEA, the checkbox takes the deny button's place and the allow
            // button is relabelled as continue.
            binding.nonGdprCheckbox.visibility = View.VISIBLE
            binding.denyButton.visibility = View.GONE
            binding.allowButton.text = resources.getString(R.string.as_consent_intelligence_continue)

            binding.nonGdprCheckbox.setOnCheckedChangeListener(ViewCheckListener(this))
        }

        (requireActivity() as? ConsentHost)?.also { navigator ->
            binding.reconsiderHeaderLayout.setVisibilityAnimated(navigator.isTransparent())
            // Only reached when the host activity implements ConsentHost; the header is animated
            // to visible only when that host reports itself transparent.
            binding.closeButton.setOnClickListener { navigator.onDone() }
        }

        // Reduce the title font size by 2sp
        if (viewModel.isEu) {
            with(binding.root.resources.displayMetrics) {
                // Converts pixels to whole sp, truncating, then subtracts 2. For example, a 61px
                // title at scaledDensity 3 gives 20sp and then 18sp, which the textSize setter
                // reads as sp.
                val fontSizeInSp = (binding.title.textSize / scaledDensity).toInt() - 2F // 2sp reduced
                binding.title.textSize = fontSizeInSp
            }
        }

        binding.allowButton.setOnClickListener { viewModel.onContinueClick() }

        binding.denyButton.setOnClickListener { viewModel.onDenyClick() }

        // The ask-again checkbox is shown only for EU country codes.
        binding.shouldAskAgainCheckbox.setVisibilityAnimated(viewModel.isEu)

        binding.shouldAskAgainCheckbox.setOnCheckedChangeListener(ToggleListener(this, 1))

        // Content that fits without scrolling enables the buttons right away
        binding.intelligenceScrollView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself first, so only the first layout pass is checked;
                // after that, the scroll listener below does the work.
                v.removeOnLayoutChangeListener(this)
                // canScrollVertically(1) returning false means nothing is left below, so the whole
                // text is already visible.
                if (!v.canScrollVertically(1)) {
                    resetViews(binding)
                }
            }
        })

        binding.intelligenceScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
            if (!v.canScrollVertically(1)) {
                resetViews(binding)
            }
        })

        if (binding.subtitle.text.isEmpty()) {
            binding.subtitle.visibility = View.GONE
        }

        // Body text
        with(binding.bodyText) {
            // LinkMovementMethod makes the click spans in this text respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            // The body string is looked up by name at runtime, so the compiler cannot check it; a
            // NotFoundException is rethrown with a message naming the required resource.
            val builder = try {
                resources.getSpannableBuilder(this@IntelligenceConsentFragment.resources.getIdentifier(
                    "as_consent_intelligence_body",
                    "string", requireContext().packageName))
            } catch (e: Resources.NotFoundException) {
                throw Resources.NotFoundException(
                    "Make sure you provide a String resource with id `as_consent_intelligence_body` " +
                            "for the intelligence consent body text.")
            }
            val companyName = resources.getSpannableString(R.string.as_consent_company_name)
            companyName.applyBold()
            companyName.applyClickSpan(CompanyPageHandler(this@IntelligenceConsentFragment))
            val learnMore = resources.getSpannableString(R.string.as_consent_learn_more)
            learnMore.applyClickSpan(LearnMoreClickListener(this@IntelligenceConsentFragment))
            val privacyPolicy = resources.getSpannableString(R.string.as_consent_privacy_policy)
            privacyPolicy.applyBold()
            privacyPolicy.applyClickSpan(PrivacyPolicyClick(this@IntelligenceConsentFragment))
            // The three spans are passed in this order, so they must line up with the argument
            // order in the body string.
            builder.formatInPlace(companyName, learnMore, privacyPolicy)
            text = builder
        }

        // Terms of service text
        with(binding.tosText) {
            movementMethod = LinkMovementMethod.getInstance()
            val builder = resources.getSpannableBuilder(R.string.as_consent_terms_of_service_text)
            val termsOfService = resources.getSpannableString(R.string.as_consent_terms_of_service)
            termsOfService.applyBold()
            termsOfService.applyClickSpan(TermsOfServiceClick(this@IntelligenceConsentFragment))
            builder.formatInPlace(termsOfService)
            text = builder
        }

        // Only content returned by getContentIfNotHandled is acted on, and a null subject or null
        // content does nothing. A Sheet opens a DataSharingFragment with its subject in the
        // arguments, and a Web entry opens its page through ACTION_VIEW.
        viewModel.sheetSubject.observe(viewLifecycleOwner) { subject ->
            subject?.getContentIfNotHandled()?.let { sheet ->
                when(sheet) {
                    is IntelligenceConsentViewModel.ConsentSheetSubject.Sheet -> {
                        val manager = parentFragmentManager
                        DataSharingFragment().apply {
                            arguments = bundleOf("subject" to sheet.subject)
                        }.show(manager, null)
                    }
                    is IntelligenceConsentViewModel.ConsentSheetSubject.Web -> requireContext().startActivity(
                        Intent(Intent.ACTION_VIEW, webpageUri(sheet.page)))
                }
            }
        }

        viewModel.consentState.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let {
                // The parent receives this under the SUBMIT_INTELLIGENCE_CONSENT request key, with
                // the value stored under INTELLIGENCE_CONSENT.
                setFragmentResult(
                    "com.lorsatia.appsupport.consent.SUBMIT_INTELLIGENCE_CONSENT",
                    bundleOf("com.lorsatia.appsupport.consent.INTELLIGENCE_CONSENT" to it)
                )
            }
        }

        viewModel.buttonClick.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let {
                // Sent under its own request key, so listeners can tell a button click apart from
                // the consent result.
                setFragmentResult(
                    "com.lorsatia.appsupport.consent.SUBMIT_INTELLIGENCE_BUTTON_CLICK",
                    bundleOf("com.lorsatia.appsupport.consent.INTELLIGENCE_CLICK" to it)
                )
            }
        }

        // In reconsider mode the buttons are enabled and the hint is hidden right away, without
        // waiting for the user to scroll.
        if (reconsiderMode) {
            resetViews(binding)
        }

        return binding.root
    }
}
