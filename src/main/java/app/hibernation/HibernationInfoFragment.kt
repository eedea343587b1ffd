/*
 * Full-screen fragment version of the hibernation prompt. It inflates HibernationBinding, fills
 * the image and the body text from resources looked up by name, and lets each button end the
 * hosting activity with a result code. The "settings" argument only decides whether the toolbar or
 * the maybe-later button is visible; both click handlers are attached either way.
 */
package app.hibernation

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.databinding.HibernationBinding
import app.status.getSpannableString
import app.status.setImageResourceNameOrElse

internal class HibernationInfoFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = HibernationBinding.inflate(inflater, container).also { binding ->
            binding.image.setImageResourceNameOrElse(
                "ic_as_hibernation_image",
                HideInfoImageFunction
            )
            // With no arguments, or with no "settings" key, this reads false, so the layout's
            // default visibilities stay in place.
            val showSettingsButton = arguments?.getBoolean("settings") ?: false
            // Go-to-settings sets RESULT_OK and maybe-later sets RESULT_CANCELED.
            binding.goToSettingsButton.setOnClickListener {
                // The result is set before finish() so the calling activity receives it.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            val maybeLaterButton = binding.maybeLaterButton
            // With the "settings" argument the toolbar replaces the maybe-later button
            if (showSettingsButton) {
                binding.toolbar.visibility = View.VISIBLE
                maybeLaterButton.visibility = View.GONE
            }
            maybeLaterButton.setOnClickListener {
                requireActivity().setResult(Activity.RESULT_CANCELED)
                requireActivity().finish()
            }
            // The string id is resolved by name at run time, and getIdentifier yields 0 for an
            // unknown name. Any Resources.NotFoundException from the lookup is rethrown with a
            // message naming the resource the app must supply.
            binding.bodyText.text = try {
                binding.bodyText.resources.getSpannableString(
                    resources.getIdentifier(
                        "as_hibernation_body",
                        "string",
                        requireContext().packageName
                    )
                )
            } catch (e: Resources.NotFoundException) {
                throw Resources.NotFoundException("Make sure you provide a String resource with id `as_hibernation_body` for the hibernation disable body text.")
            }
        }
        return view.rootView
    }
}
