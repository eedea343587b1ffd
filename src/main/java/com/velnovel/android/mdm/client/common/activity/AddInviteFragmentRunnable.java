/*
 * Like AddFragmentRunnable, but the fragment is the activity's invite fragment and the container
 * is R.id.mobile_clear_container.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.support.v4.app.FragmentTransaction;

import com.velnovel.android.mdm.R;

final class AddInviteFragmentRunnable implements Runnable
{
    final OnBoardingActivity activity;

    AddInviteFragmentRunnable(OnBoardingActivity onboardingActivity)
    {
        activity = onboardingActivity;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {
        // The invite fragment is read from the activity field when run, not at construction, so
        // the field must be set before the runnable executes.
        if (!activity.mVelraNexInviteFragment.isAdded())
        {
            FragmentTransaction transaction = activity.getSupportFragmentManager().a();
            transaction.a();
            transaction.a(R.id.mobile_clear_container, activity.mVelraNexInviteFragment);
            transaction.d();
        }
    }
}
