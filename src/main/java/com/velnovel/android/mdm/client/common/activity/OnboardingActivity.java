package com.velnovel.android.mdm.client.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.consent3.ConsentManager;
import app.request.RequestType;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.onboarding.OnboardingViewModel;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.mdm.client.common.view.MdmCircleViewPager2Indicator;

import app.ui.planner.OnboardingPagerAdapter;
import com.velnovel.android.mdm.service.entities.AppPermission;
import com.velnovel.android.mdm.service.utils.AppPermissionUtils;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;

import concurrent.BlockingRunner;
import onboarding.OnboardingComponent;

/**
 * Shows a three-page auto-scrolling tutorial. The finish button records completion and opens
 * UapGateActivity, passing BatteryWhitelistActivity as the next screen.
 */
public class OnboardingActivity extends BaseActivity {

    public OnboardingPagerAdapter mViewPagerAdapter;
    public MdmCircleViewPager2Indicator mViewPagerIndicator;
    public ConsentManager consentStore;

    /**
     * The indicator and the auto-scroll both use this count, so it must match the pages the
     * adapter serves.
     */
    public static final int ONBOARDING_PAGER_ITEM_COUNT = 3;

    /**
     * Fills this screen's fields (consentStore too) through its own component, once per instance.
     */
    @Override
    public void inject() {
        if (injectedBase) {
            return;
        }
        injectedBase = true;
        ((OnboardingComponent) generatedComponent()).injectOnboardingActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_tutorial);

        mViewPagerIndicator = (MdmCircleViewPager2Indicator) findViewById(R.id.onboarding_tab_dots);
        CustomTypeFaceButton finishButton = (CustomTypeFaceButton) findViewById(R.id.get_started_view);
        final ViewPager2 mViewPager = (ViewPager2) findViewById(R.id.onboarding_view_pager);

        // Pages advance every 2000 ms, that is every two seconds, wrapping to the first page,
        // until the user drags a page or the screen finishes.
        final Runnable autoScroll = new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % ONBOARDING_PAGER_ITEM_COUNT, true);
                mViewPager.postDelayed(this, 2000);
            }
        };
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mViewPager.removeCallbacks(autoScroll);
                }
            }
        });

        // The pages are set up once the notification permission request type is known; it picks
        // the third page's text.
        new ViewModelProvider(this).get(OnboardingViewModel.class).getState().observe(this, new Observer<RequestType>() {
            @Override
            public void onChanged(RequestType steps) {
                mViewPagerAdapter = new OnboardingPagerAdapter(OnboardingActivity.this, steps);
                mViewPager.setAdapter(mViewPagerAdapter);
                mViewPager.setCurrentItem(0);
                mViewPager.removeCallbacks(autoScroll);
                mViewPager.postDelayed(autoScroll, 2000);

                mViewPagerIndicator.setViewPager(mViewPager);
                mViewPagerIndicator.setUniquePages(ONBOARDING_PAGER_ITEM_COUNT);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(FirebaseEventsEnum.EVENT_ON_BOARDING_TUTORIAL_LANDED);

                // Mark onboarding as completed
                controller.syncUpdatePreference("onboarding.introduction.complete", "1");

                // Count the onboarding steps that are still to be shown
                // (battery whitelist, usage access, and the survey, which follows only with consent)
                int onboardingStepCount = (!BatteryOptimizer.isIgnoringBatteryOptimizations(OnboardingActivity.this) ? 1 : 0)
                  + (!AppPermissionUtils.isPermissionGranted(OnboardingActivity.this, AppPermission.UsageAccess) ? 1 : 0)
                  + (BlockingRunner.<Boolean>execute((scope, continuation) -> consentStore.isConsentGiven(continuation)) ? 1 : 0);
                // Example: usage access is not granted and consent is given, while the app is
                // already exempt from battery optimizations, so the count is 2. The current step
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
    public void onComplete() {

    }

}
