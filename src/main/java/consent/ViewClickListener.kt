/*
 * Shares one click listener across four screens: id chooses the case, and target is cast to that
 * screen's type.
 */
package consent

import android.view.View
import app.hibernation2.AppUsageCounter
import com.lorsatia.appsupport.consent.model.IntelligenceConsentData
import com.lorsatia.appsupport.feedback.FeedbackActivity
import com.velnovel.android.mdm.client.common.activity.onboarding.OnboardingActivity

class ViewClickListener(private val id: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any id other than 0, 1 or 2 falls to the onboarding case, so target must then be an
        // OnboardingActivity.
        when (id) {
            0 -> {
                (target as IntelligenceConsentFragment).run {
                    // Records a choice with analytics refused while keeping the current ads
                    // setting.
                    viewModel.mutableConsentState.value = AppUsageCounter(
                        IntelligenceConsentData(false, viewModel.adsAllowed)
                    )
                }
            }

            1 -> (target as WifiPreferenceHolder).run {
                viewModel.screen.value = AppUsageCounter(Unit)
            }

            2 -> (target as FeedbackActivity).run {
                // Reuses the positive button's own click handling.
                binding.contentView.positiveButton.performClick()
            }

            else -> (target as OnboardingActivity).run {
                onButtonClicked()
            }
        }

    }
}
