/*
 * On click, starts DataAllocationActivity from the onboarding activity with the plan mode extra
 * set to Mobile.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.velnovel.android.mdm.common.sdk.entities.PlanModeTypeEnum;

final class MobilePlanClickListener implements View.OnClickListener
{
    final OnBoardingActivity activity;

    MobilePlanClickListener(OnBoardingActivity onboardingActivity)
    {
        activity = onboardingActivity;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(activity.mContext, DataAllocationActivity.class);
        // The enum is Serializable and, given this cast, Parcelable too, so both putExtra
        // overloads would match; the cast selects the Parcelable one.
        intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) PlanModeTypeEnum.Mobile);
        activity.startActivity(intent);
    }

}
