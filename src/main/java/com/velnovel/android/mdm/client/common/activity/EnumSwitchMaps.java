/*
 * Holds one int table per enum, indexed by a constant's ordinal, that turns each constant into a
 * small case number. The static block fills every table once, when the class is initialized, and
 * nothing here writes them afterwards. Within a table the listed constants are numbered from 1 in
 * listed order, and any constant not listed keeps Java's default 0. A lookup of
 * table[value.ordinal()] therefore gives a dense case number, or 0 for a constant the table does
 * not name.
 */
package com.velnovel.android.mdm.client.common.activity;

import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.data.AccountType;
import com.velnovel.android.mdm.client.common.data.CreatePlanResult;
import com.velnovel.android.mdm.client.common.data.RecurrenceType;
import com.velnovel.android.mdm.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.common.sdk.entities.VelraNexRequestTypeEnum;

final class EnumSwitchMaps
{
    // Switch maps for the enums switched on in OnBoardingActivity.
    static final int[] planActionMap = new int[OnBoardingActivity.PlanAction.values().length];
    /**
     * Each table is sized by its enum's values().length when the class loads, so every ordinal of
     * that enum indexes inside the bounds, even for constants this class never names.
     */
    static final int[] dialogTypeMap = new int[DialogType.values().length];
    static final int[] recurrenceTypeMap = new int[RecurrenceType.values().length];
    static final int[] accountTypeMap = new int[AccountType.values().length];
    static final int[] createPlanResultMap = new int[CreatePlanResult.values().length];
    static final int[] planModeTypeMap = new int[PlanModeTypeEnum.values().length];
    static final int[] setupModeMap = new int[OnBoardingActivity.SetupMode.values().length];
    static final int[] velraNexRequestTypeMap = new int[VelraNexRequestTypeEnum.values().length];
    static final int[] serverResponseCodeMap = new int[ServerResponseCodeEnum.values().length];

    /**
     * Class initialization runs this block to completion before any other code can read the
     * tables, so a reader never sees a partly filled table.
     */
    static
    {

        // Each store sits in its own try, so a NoSuchFieldError, raised when the named constant is
        // absent from the enum loaded at run time, leaves only that one slot at 0 instead of
        // aborting the remaining stores and the class initialization.
        try
        {
            // Example: PingCarrierDialog reads 1 and VelraNexRemoveMemberConfirmationDialog reads
            // 10; any other DialogType reads 0.
            dialogTypeMap[DialogType.PingCarrierDialog.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            dialogTypeMap[DialogType.VelraNexWarningDialog.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            dialogTypeMap[DialogType.AbandonSharePlan.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            dialogTypeMap[DialogType.ClearPlanConfirmationDialog.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            dialogTypeMap[DialogType.OnBoardingNoStartDateConfigured.ordinal()] = 5;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            dialogTypeMap[DialogType.VelraNexOptInToJoinDialog.ordinal()] = 6;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            dialogTypeMap[DialogType.VelraNexRemovePlanIfPickingMobileDialog.ordinal()] = 7;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            dialogTypeMap[DialogType.OnBoardingRoamingWarningDialog.ordinal()] = 8;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            dialogTypeMap[DialogType.MyPlansRoamingWarningDialog.ordinal()] = 9;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            dialogTypeMap[DialogType.VelraNexRemoveMemberConfirmationDialog.ordinal()] = 10;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            // PlanAction has just two numbered constants, JoinVelraNex as 1 and LeaveGroup as 2.
            planActionMap[OnBoardingActivity.PlanAction.JoinVelraNex.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            planActionMap[OnBoardingActivity.PlanAction.LeaveGroup.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            // Recurrence types run Daily 1, Weekly 2, Daily30 3, Monthly 4, PrePaid 5.
            recurrenceTypeMap[RecurrenceType.Daily.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            recurrenceTypeMap[RecurrenceType.Weekly.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            recurrenceTypeMap[RecurrenceType.Daily30.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            recurrenceTypeMap[RecurrenceType.Monthly.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            recurrenceTypeMap[RecurrenceType.PrePaid.ordinal()] = 5;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            // Only Ok is numbered, so every other response code reads 0 and can be told apart from
            // Ok but not from each other.
            serverResponseCodeMap[ServerResponseCodeEnum.Ok.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {

            // Likewise only Individual gets a number; every other account type reads 0.
            accountTypeMap[AccountType.Individual.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            // Limit, Recurrence, AlreadyUsed and CreateShared become 1 to 4; the numbers belong to
            // this table alone and do not line up with those of other tables.
            createPlanResultMap[CreatePlanResult.Limit.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            createPlanResultMap[CreatePlanResult.Recurrence.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            createPlanResultMap[CreatePlanResult.AlreadyUsed.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            createPlanResultMap[CreatePlanResult.CreateShared.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            // Mobile reads 1 and Roaming reads 2; any other plan mode reads 0.
            planModeTypeMap[PlanModeTypeEnum.Mobile.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            planModeTypeMap[PlanModeTypeEnum.Roaming.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            // Eight request types are numbered 1 to 8 in listed order, from SendGroupSyncRequest
            // to SendDeviceDeletionRequest.
            velraNexRequestTypeMap[VelraNexRequestTypeEnum.SendGroupSyncRequest.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            velraNexRequestTypeMap[VelraNexRequestTypeEnum.SendStatsFetchRequest.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            velraNexRequestTypeMap[VelraNexRequestTypeEnum.SendStatsReportRequest.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            velraNexRequestTypeMap[VelraNexRequestTypeEnum.SendGroupCreateRequest.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            velraNexRequestTypeMap[VelraNexRequestTypeEnum.SendGroupLeaveRequest.ordinal()] = 5;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            velraNexRequestTypeMap[VelraNexRequestTypeEnum.FetchUsageForVelraNexGroup.ordinal()] = 6;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            velraNexRequestTypeMap[VelraNexRequestTypeEnum.SendGroupPinUpdateRequest.ordinal()] = 7;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            velraNexRequestTypeMap[VelraNexRequestTypeEnum.SendDeviceDeletionRequest.ordinal()] = 8;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            // AllPlans, MobileSetup and RoamingSetup become 1, 2 and 3.
            setupModeMap[OnBoardingActivity.SetupMode.AllPlans.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            setupModeMap[OnBoardingActivity.SetupMode.MobileSetup.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            setupModeMap[OnBoardingActivity.SetupMode.RoamingSetup.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

    }
}
