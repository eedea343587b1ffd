package onboarding;

import com.velnovel.android.mdm.client.common.activity.OnboardingActivity;

/**
 * Injects the fields of OnboardingActivity; implemented by the activity component.
 */
public interface OnboardingComponent {
    void injectOnboardingActivity(OnboardingActivity activity);
}
