/*
 * Shows a notice about an unconfigured plan, choosing the mobile or roaming message from the
 * planType value, with a single OK button.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

/**
 * A Dialog Fragment to handle the Plan Configuration for an Unconfigured Plan
 */
public class UnconfiguredPlanDialog extends TwoButtonDialog
{
    @SuppressWarnings("UnusedDeclaration")
    public static final int DEFAULT_VALUE = 0;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Saved state takes precedence over the arguments. Whichever is used must not be null and
        // should hold planType.
        Bundle extras = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        PlanModeTypeEnum planType = (PlanModeTypeEnum) extras.getParcelable("planType");

        // A planType that is neither Mobile nor Roaming, or is missing, sets no description, so
        // only the OK button is configured.
        if (planType == PlanModeTypeEnum.Mobile)
        {
            setDescription(resources.getString(R.string.PlansAndAlarms_Message_UnconfiguredMobilePlanAlert));
        }
        else if (planType == PlanModeTypeEnum.Roaming)
        {
            setDescription(resources.getString(R.string.PlansAndAlarms_Message_UnconfiguredRoamingPlanAlert));
        }
        // OK reports a positive result to the listener and then dismisses the dialog.
        setButton1(resources.getString(R.string.OK));

        return dialog;
    }
}
