/*
 * Builds the screen that tells the user how to turn off hibernation for the app. It inflates the
 * layout and sets the image, or hides it when the image resource is missing. Each button posts a
 * StatusCode under the "hibernation_permission_sheet" result key. The body text gets a bold,
 * clickable "learn more" piece that opens HibernationInfoSheet. The instruction text then depends
 * on Build.MANUFACTURER. All strings are looked up by name at runtime, and a missing one throws
 * Resources.NotFoundException with an explanatory message.
 */
package app.hibernation

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import app.databinding.HibernationOptimisedBinding
import app.status.applyBold
import app.status.applyClickSpan
import app.status.formatInPlace
import app.status.getSpannableString
import app.status.StatusCode
import app.status.setImageResourceNameOrElse
import app.status.toBundle

internal class HibernationOptimisedFragment : Fragment() {

    /**
     * Set only in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hibernationBinding: HibernationOptimisedBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        hibernationBinding = HibernationOptimisedBinding.inflate(inflater, container)
        hibernationBinding.image.setImageResourceNameOrElse(
            "ic_as_hibernation_image",
            HideImageAction
        )
        // If the "settings" argument is missing, or there are no arguments at all, this is false
        // and both buttons stay visible. When it is true, only the go-to-settings button remains.
        val hasSettingsIntent = arguments?.getBoolean("settings") ?: false
        hibernationBinding.toolbar.isVisible = true
        if (hasSettingsIntent) {
            hibernationBinding.maybeLaterButton.isVisible = false
        }
        // Both buttons answer under the flow's result key: OK to open the settings, CLOSE to skip.
        hibernationBinding.goToSettingsButton.setOnClickListener {
            setFragmentResult("hibernation_permission_sheet", StatusCode.OK.toBundle())
        }
        hibernationBinding.maybeLaterButton.setOnClickListener {
            setFragmentResult("hibernation_permission_sheet", StatusCode.CLOSE.toBundle())
        }
        hibernationBinding.bodyText.run {
            // LinkMovementMethod lets the ClickableSpan added by applyClickSpan respond to taps;
            // without it, the learn-more text would not react.
            movementMethod = LinkMovementMethod.getInstance()
            val fragmentResources = this@HibernationOptimisedFragment.resources
            // getIdentifier returns 0 when no string with that name exists. The catch only
            // replaces any NotFoundException from the lookup with one that names the required
            // resource.
            val bodyText = try {
                fragmentResources.getSpannableString(
                    fragmentResources.getIdentifier(
                        "as_hibernation_body_optimised",
                        "string",
                        requireContext().packageName
                    )
                )
            } catch (e: Resources.NotFoundException) {
                throw Resources.NotFoundException("Make sure you provide a String resource with id `as_hibernation_body_optimised` for the hibernation disable body text.")
            }
            // The body text is copied into a builder so formatting and spans can be applied to it
            // without changing bodyText.
            val spannableText = SpannableStringBuilder.valueOf(bodyText)
            val learnMoreText = SpannableString.valueOf(requireLearnMoreText(fragmentResources)).apply {
                applyBold()
                applyClickSpan(InfoSheetClickHandler(this@HibernationOptimisedFragment))
            }
            // The bold, clickable learn-more text is passed to formatInPlace, which works on
            // spannableText itself; its result is not used.
            spannableText.formatInPlace(learnMoreText)

            // Underline the trailing "learn more" part of the body text
            spannableText.setSpan(
                UnderlineSpan(),
                spannableText.length - requireLearnMoreText(resources).length,
                spannableText.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            setText(
                spannableText
            )
        }
        // These three titles are set for every manufacturer. The Xiaomi branch below then replaces
        // rightSettingsTitle with its own text.
        hibernationBinding.rightSettingsTitle.text = requireStringResource(resources, "find_right_setting")
        hibernationBinding.sureSettingTitle.text = requireStringResource(resources, "as_hibernation_make_sure")
        hibernationBinding.toggleOffText.text = requireStringResource(resources, "as_hibernation_toggle_off")
        // The visible layout never changes here: othersLayout is always shown and xiaomiLayout is
        // always hidden. The manufacturer branches change only the text.
        hibernationBinding.xiaomiLayout.isVisible = false
        hibernationBinding.othersLayout.isVisible = true

        val buildManufacturer = Build.MANUFACTURER
        // Names are matched without regard to case, so "samsung" or "SAMSUNG" map to Samsung. Any
        // name not listed, such as "Huawei", becomes Other.
        val phoneManufacturer = when {
            buildManufacturer.equals("Samsung", ignoreCase = true) -> PhoneManufacturer.Samsung
            buildManufacturer.equals("Motorola", ignoreCase = true) -> PhoneManufacturer.Moto
            buildManufacturer.equals("Xiaomi", ignoreCase = true) -> PhoneManufacturer.Xiaomi
            buildManufacturer.equals("Oppo", ignoreCase = true) -> PhoneManufacturer.Oppo
            buildManufacturer.equals("Oneplus", ignoreCase = true) -> PhoneManufacturer.OnePlus
            buildManufacturer.equals("Google", ignoreCase = true) -> PhoneManufacturer.Google
            else -> PhoneManufacturer.Other
        }
        when (phoneManufacturer) {
            PhoneManufacturer.Samsung -> {
                hibernationBinding.removePermissionText.text =
                    requireStringResource(resources, "hibernation_setting_permission_samsung")
            }
            PhoneManufacturer.Moto -> {
                hibernationBinding.removePermissionText.text =
                    requireStringResource(resources, "hibernation_setting_permission_motorola")
            }
            PhoneManufacturer.Xiaomi -> {
                hibernationBinding.rightSettingsTitle.text =
                    requireStringResource(resources, "find_right_setting_app_permission")
                hibernationBinding.removePermissionText.text =
                    requireStringResource(resources, "hibernation_permission_xiaomi")
            }
            // Oppo and OnePlus share the same instruction string.
            PhoneManufacturer.Oppo,
            PhoneManufacturer.OnePlus -> {
                hibernationBinding.removePermissionText.text =
                    requireStringResource(resources, "hibernation_permission_oneplus")
            }
            // Google devices and every unrecognised manufacturer get the Pixel instructions.
            PhoneManufacturer.Google -> {
                showPixelPermissionText()
            }
            else -> {
                showPixelPermissionText()
            }
        }
        return hibernationBinding.rootView
    }

    /**
     * Turns name into an id in the app's own package and returns the text as a SpannableString.
     * Any NotFoundException is thrown again with a fixed message.
     */
    fun requireStringResource(resources: Resources, name: String): SpannableString = try {
        resources.getSpannableString(this.resources.getIdentifier(name, "string", requireContext().packageName))
    } catch (e: Resources.NotFoundException) {
        throw Resources.NotFoundException("Make sure you provide a String resource with id `text` for the hibernation disable body text.")
    }

    /**
     * Called twice in onCreateView: once to build the clickable text, and once more to get its
     * length for the underline range.
     */
    fun requireLearnMoreText(resources: Resources): SpannableString = try {
        resources.getSpannableString(
            this.resources.getIdentifier("hibernation_learn_more", "string", requireContext().packageName)
        )
    } catch (e: Resources.NotFoundException) {
        throw Resources.NotFoundException("Make sure you provide a String resource with id `hibernation_learn_more` for the hibernation disable body text.")
    }

    /**
     * Shared by the Google branch and the fallback branch.
     */
    fun showPixelPermissionText() {
        hibernationBinding.removePermissionText.text =
            requireStringResource(resources, "hibernation_permission_pixel")
    }
}
