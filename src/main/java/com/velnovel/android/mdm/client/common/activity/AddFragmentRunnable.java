/*
 * When run, adds the given onboarding fragment to the container id fixed at construction, using a
 * new transaction from the activity's support fragment manager, and does nothing if the fragment
 * is already added.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.support.v4.app.FragmentTransaction;

import com.velnovel.android.mdm.client.common.fragment.OnBoardingFragment;

final class AddFragmentRunnable implements Runnable
{
    final OnBoardingActivity activity;
    final OnBoardingFragment fragment;
    final int fragmentContainer;

    AddFragmentRunnable(OnBoardingActivity onboardingActivity, OnBoardingFragment onboardingFragment, int fragmentToContainer)
    {
        activity = onboardingActivity;
        fragment = onboardingFragment;
        fragmentContainer = fragmentToContainer;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {
        // With this check, running the runnable more than once cannot add the same fragment twice.
        if (!fragment.isAdded())
        {
            FragmentTransaction transaction = activity.getSupportFragmentManager().a();
            transaction.a();
            transaction.a(fragmentContainer, fragment);
            transaction.d();
        }
    }

}
