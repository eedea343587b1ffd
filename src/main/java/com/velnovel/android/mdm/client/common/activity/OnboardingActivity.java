package com.velnovel.android.mdm.client.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.utils.LeanplumEventsEnum;
import com.velnovel.android.mdm.client.common.view.AutoScrollViewPager;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.mdm.client.common.view.MdmCircleViewPagerIndicator;

import com.app.android.mdm.client.common.adapter.OnboardingPagerAdapter;
import com.app.android.mdm.client.common.fragment.OnboardingPageFragment;
import com.app.android.mdm.client.common.manager.AnalyticsTracker;
import com.app.android.mdm.service.engine.store.util.DateUtils;

/**
 * Shows a three-page auto-scrolling tutorial. The finish button records completion and opens
 * UapGateActivity, passing BatteryWhitelistActivity as the next screen.
 */
public class OnboardingActivity extends BaseActivity {

    public OnboardingPagerAdapter mViewPagerAdapter;
    public MdmCircleViewPagerIndicator mViewPagerIndicator;

    /**
     * The indicator and the position loop both use this count, so it must match the pages the
     * adapter serves.
     */
    public static final int ONBOARDING_PAGER_ITEM_COUNT = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_tutorial);

        mViewPagerIndicator = (MdmCircleViewPagerIndicator) findViewById(R.id.onboarding_tab_dots);
        CustomTypeFaceButton finishButton = (CustomTypeFaceButton) findViewById(R.id.get_started_view);
        AutoScrollViewPager mViewPager = (AutoScrollViewPager) findViewById(R.id.onboarding_view_pager);

        mViewPagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.startAutoScroll();
        // Pages advance every 2000 ms, that is every two seconds.
        mViewPager.setInterval(2000);

        mViewPagerIndicator.setViewPager(mViewPager);
        mViewPagerIndicator.setUniquePages(ONBOARDING_PAGER_ITEM_COUNT);

        // Pass in each fragment's position
        int i = 0;
        // The loop stops at ONBOARDING_PAGER_ITEM_COUNT, not at the adapter count, so getItem is
        // asked only for positions 0, 1 and 2.
        while (true) {
            mViewPagerAdapter.getCount();
            if (i >= ONBOARDING_PAGER_ITEM_COUNT) {
                break;
            }
            // Every item must be an OnboardingPageFragment, or this cast throws
            // ClassCastException.
            OnboardingPageFragment fragment = (OnboardingPageFragment) mViewPagerAdapter.getItem(i);
            fragment.position = i;
            i++;
        }

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(LeanplumEventsEnum.EVENT_ONBOARDING_TUTORIAL_LANDED);

                // Mark onboarding as completed
                getServiceManager().settings
                  .put("onboarding.introduction.complete", "1");

                // Count the onboarding steps that are still to be shown
                int onboardingStepCount = (h.g.a.b.c.n.q.b.a(context) ? 1 : 0)
                  + (!DateUtils.isPermissionGranted(context) ? 1 : 0)
                  + (!isSurveySuppressed() && AnalyticsTracker.getInstance().getPendingSurveyCount() > 0 ? 1 : 0);
                // Example: the permission is not granted and one survey is pending and not
                // suppressed, while the first check is false, so the count is 2. The current step
                // starts at 1.
                SharedPreferences sharedPreferences = getSharedPreferences("mdm_preferences",
                  Context.MODE_PRIVATE);
                sharedPreferences.edit()
                  .putInt("extra.onboarding.step.count", onboardingStepCount)
                  .apply();
                sharedPreferences.edit()
                  .putInt("extra.onboarding.step.current", 1)
                  .apply();

                Intent intent = new Intent(getApplicationContext(), UapGateActivity.class);
                intent.putExtra("extra.show.onboarding.step.count", true);
                intent.putExtra("extra.activity.to.launch", BatteryWhitelistActivity.class.getName());
                intent.putExtra("ShouldFinishOnUapLaunch", false);

                startActivity(intent);
                // Finish so that Back does not return to the tutorial.
                finish();
            }
        });

    }

    @Override
    public void onServiceManagerReady() {

    }

}
