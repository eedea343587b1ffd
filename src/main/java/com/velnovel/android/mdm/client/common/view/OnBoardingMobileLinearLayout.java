/*
 * Linear layout that can keep touches from reaching its children on the onboarding mobile plan
 * screen. When the controller reports a configured, shared mobile plan outside mobile setup and
 * the user is not the group owner, touches are intercepted and reported as a failed edit. The
 * controller must be attached through setInterface before any touch arrives.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.velnovel.android.mdm.client.common.activity.OnBoardingActivity;
import com.velnovel.android.mdm.client.common.interfaces.OnBoardingController;
import com.velnovel.android.mdm.common.sdk.entities.PlanModeTypeEnum;

public class OnBoardingMobileLinearLayout
        extends LinearLayout
{
    /**
     * Read on every intercepted touch without a null check, so setInterface must run before the
     * layout receives input.
     */
    private OnBoardingController controller;

    public OnBoardingMobileLinearLayout(Context context)
    {
        super(context);
    }

    public OnBoardingMobileLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OnBoardingMobileLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Outside mobile setup, a configured shared plan may only be edited by the group owner
        if(controller.getSetupMode() != OnBoardingActivity.SetupMode.MobileSetup &&
           controller.getPlanConfig(PlanModeTypeEnum.Mobile).getIsShared() &&
           !controller.getVelraNexConfig().getVelraNexGroup().getAmGroupOwner() &&
           controller.getVelraNexConfig().getIsConfigured())
        {
            controller.onVelraNexEditFailed();
            // Returning true takes the gesture away from the child views, so none of them react;
            // only the controller's failure callback runs.
            return true;
        }
        else
        {
            // In any other case the usual LinearLayout rule decides, so children handle the touch
            // as normal.
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setInterface(OnBoardingController controller)
    {
        this.controller = controller;
    }
}
