package com.velnovel.android.mdm.client.common.dialog;

/**
 * Enumeration defining of type of dialogs
 */
public enum DialogType
{
    /**
     * createDialog maps these constants to dialog instances. VelraNexEnterNameDialog and
     * VelraNexServerErrorDialog are cast straight to the same-named classes, so their mapping
     * must return those types.
     */
    AlarmDialog,
    ClearPlanConfirmationDialog,
    PlanNotSetDialog,
    HourPickerDialog,
    PersistentNotificationDialog,
    OnBoardingNoPlanConfigured,
    NoInternetDialog,
    DatabaseMigrationProgressDialog,
    VelraNexOptInToJoinDialog,
    VelraNexEnterNameDialog,
    VelraNexServerErrorDialog,
    Simple,
    SimpleHeader,
    LoadingSpinner,
    AbandonSharePlan,
    VelraNexWarningDialog,
    UpgradeWidgetDialog,
    RateTheAppDialog,
    MissingDataDialog,
    AlreadyPartOfAPlanDialog,
    ResetZeroRatedAppsDialog,
    ShowSurveyDialog,
    DataAllocationDialog,
    NewVelraNexDeviceDialog,
    OnBoardingRoamingWarningDialog,
    MyPlansRoamingWarningDialog,
    DataAllocationChangeNoSaveDialog,
    VelraNexNoLongerInGroupDialog,
    VelraNexRemoveMemberConfirmationDialog,
    SetPlanDiscardChangesDialog,
    SetPlanOptionalInfoDialog,
    VelraNexPinInfoDialog,
    RemoveHistoricalDataDialog,
    RemoveHourlyDataDialog,
    SetMobilePlanOptionalInfoDialog,
    StoragePermissionRationaleDialog,
    BatteryIgnoreDialog,
    MultiSimSupportRemovedDialog,
    PhonePermissionRationaleDialog,
    VelraNexPinNotRecognisedDialog,
    PlanValidationDialog,
    PlanExitDialog,
    PlanDateDialog,
    PlanDatePickerDialog,
    IntervalPickerDialog
}
