/*
 * Shows the onboarding layout with the checklist hidden and the body set to the mobile plan setup
 * description.
 */
package com.velnovel.android.mdm.client.common.dialog;

import com.velnovel.android.mdm.R;

public class OnboardingMobilePlanDialog extends OnboardingDialog
{
    @Override
    public final void populateContent()
    {
        hideChecklist();
        String mobilePlanName = getResources().getString(R.string.OnBoarding_SettingMobilePlan_Description);
        setTextOrHide(bodyTextView, bodyContainer, mobilePlanName);
    }
}
