/*
 * Shows the prompt for opting in to join a shared plan, with Cancel and OK, and records which
 * PlanMode it was opened for. newInstance stores the mode's name in the arguments. onCreateDialog
 * reads it back from saved state when that bundle holds the key, otherwise from the arguments, and
 * turns it into a PlanMode.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import usage.model.PlanMode;

public class OptInDialog extends OnboardingDialog
{
    public static final int DEFAULT_VALUE = 0;

    /**
     * Stays Unknown until onCreateDialog parses the stored name.
     */
    public PlanMode planType = PlanMode.Unknown;

    public static OptInDialog newInstance(PlanMode planType) {
        Bundle args = new Bundle();
        args.putString("VelraNexType", planType.name());
        // The cast needs the DialogType.VelraNexOptInToJoinDialog mapping to produce an
        // OptInDialog.
        return (OptInDialog) newInstance(DialogType.VelraNexOptInToJoinDialog, args);
    }

    @Override
    public final void populateContent() {
        hideChecklist();
        setHeaderText(getResources().getString(R.string.SharePlan_Notification_OptInToJoin_Title));
        setHeaderSubtext(null);
        setBodyText(getResources().getString(R.string.SharePlan_Notification_OptInToJoin_Message));
        setLeftButtonText(getResources().getString(R.string.Cancel));
        setRightButtonText(getResources().getString(R.string.OK));
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog rDialog = super.onCreateDialog(savedInstanceState);
        // Saved state is preferred over the arguments when it holds the plan type. Whichever
        // bundle is used must contain "VelraNexType".
        Bundle args = savedInstanceState != null && savedInstanceState.containsKey("VelraNexType")
                ? savedInstanceState
                : getArguments();
        // PlanMode.valueOf needs an exact constant name. "Unknown" comes back as PlanMode.Unknown,
        // while a null or unmatched string throws.
        planType = PlanMode.valueOf(args.getString("VelraNexType"));
        return rDialog;
    }
}
