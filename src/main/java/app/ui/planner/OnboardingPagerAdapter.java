package app.ui.planner;

import androidx.annotation.NonNull;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.request.RequestType;

import com.velnovel.android.mdm.client.common.activity.onboarding.OnboardingActivity;

/**
 * A simple pager adapter with three pages, within onboarding activity.
 */
public final class OnboardingPagerAdapter extends FragmentStateAdapter {

    public final RequestType steps;

    public OnboardingPagerAdapter(@NonNull OnboardingActivity fragmentActivity, RequestType steps) {
        super(fragmentActivity);
        this.steps = steps;
    }

    /**
     * Always three pages. steps has no effect on the count.
     */
    @Override
    public int getItemCount() {
        return 3; //fixed number of onboarding screens
    }


}
