package app.ui.planner;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.dataplan.ui.OnboardingStepFragment;
import app.request.RequestType;

import com.velnovel.android.mdm.client.common.activity.OnboardingActivity;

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
     * Always three pages. steps has no effect on the count, only on the third page's text.
     */
    @Override
    public int getItemCount() {
        return 3; //fixed number of onboarding screens
    }

    /**
     * One OnboardingStepFragment per page. The third page tells about alarms when no notification
     * permission request is pending, and about notifications otherwise.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putBoolean("ssnt", steps == RequestType.NONE);
        OnboardingStepFragment fragment = new OnboardingStepFragment();
        fragment.setArguments(args);
        return fragment;
    }


}
