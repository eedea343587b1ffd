/*
 * Shows a bottom sheet that explains the consent subject passed in its arguments, with a bold,
 * tappable privacy policy link in the body text. Tapping the link posts a Web navigation event on
 * the view model, and the view's observer of that navigation hands the page's URI to an
 * ACTION_VIEW intent, or dismisses the sheet on a Dismiss event. The dialog uses the app's own
 * bottom sheet overlay when the host theme only offers the Material default.
 */
package consent

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velnovel.android.mdm.R

import app.status.applyBold
import app.status.applyClickSpan
import app.status.formatInPlace
import app.status.getSpannableBuilder
import app.status.getSpannableString
import util.Event

class DataSharingFragment : BottomSheetDialogFragment() {

    /**
     * The subject comes from the "subject" argument; without it the cast of null to
     * MoreInfoSubject throws when the model is first read.
     */
    private val viewModel: MoreInfoViewModel by viewModels {
        MoreInfoViewModel.Factory(arguments?.getSerializable("subject") as MoreInfoSubject)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_consent_sheet, container, false) as NestedScrollView
        val closeButton = root.findViewById<ImageButton>(R.id.close_button)!!
        val textView = root.findViewById<TextView>(R.id.text)!!
        val titleView = root.findViewById<TextView>(R.id.title)!!
        closeButton.setOnClickListener { dismiss() }
        return when (viewModel.subject) {
            MoreInfoSubject.Intelligence -> {
                titleView.setText(R.string.as_consent_intelligence_title)
                // make link clickable
                textView.movementMethod = LinkMovementMethod.getInstance()
                val resources = textView.resources
                val data = when (viewModel.subject) {
                    MoreInfoSubject.Intelligence -> {
                        resources.getSpannableBuilder(R.string.as_consent_intelligence_more_info).let { text ->
                            val privacyStatement = resources.getSpannableString(R.string.as_consent_privacy_policy)
                            privacyStatement.applyBold()
                            // The span only posts an event; the observer registered below turns it
                            // into an intent.
                            privacyStatement.applyClickSpan {
                                viewModel.mutableNavigation.value =
                                    Event(MoreInfoViewModel.Navigation.Web(LegalDocument.PrivacyPolicy))
                            }
                            text.formatInPlace(privacyStatement)
                            text
                        }
                    }
                }
                textView.text = data
                // Observing with viewLifecycleOwner drops the observer when the view is destroyed;
                // a null content falls to the empty branch.
                viewModel.navigation.observe(viewLifecycleOwner) { event ->
                    when (val navigation = event?.getContentIfNotHandled()) {
                        is MoreInfoViewModel.Navigation.Dismiss -> {
                            dismiss()
                        }
                        is MoreInfoViewModel.Navigation.Web -> {
                            val host = requireContext()
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                webpageUri(navigation.page)
                            )
                            host.startActivity(intent)
                        }
                        null -> {}
                    }
                }
                root
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val typedValue = TypedValue()
        // Resolves bottomSheetDialogTheme from the context theme; an unresolved attribute gives
        // null.
        val defaultResId = requireContext().theme.resolveAttribute(com.google.android.material.R.attr.bottomSheetDialogTheme, typedValue, true).let { if (it) typedValue.resourceId else null }
        // Example: the host theme lacks the attribute, or sets the Material default overlay, so
        // the app overlay is used; a custom overlay instead keeps the fragment's own theme.
        return BottomSheetDialog(requireContext(), if (defaultResId == null || defaultResId == com.google.android.material.R.style.ThemeOverlay_MaterialComponents_BottomSheetDialog) R.style.ThemeOverlay_AppSupport_BottomSheetDialog else theme)
    }
}
