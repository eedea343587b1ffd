package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.plan.view.DialogActionListener;

/**
 * Base of the app's dialogs. newInstance maps a DialogType to its dialog class and always attaches
 * an arguments bundle that records the type. The host context, when it is a DialogActionListener,
 * hears every positive, negative and dismiss outcome.
 */
public class AppDialog extends DialogFragment
{
    private static final String ARG_DIALOG_TYPE = "dialog_type";

    public DialogActionListener listener;
    public Dialog dialog;

    public static AppDialog newInstance(DialogType type)
    {
        return newInstance(type, null);
    }

    /**
     * A null bundle is replaced by an empty one, so callers may add arguments afterwards.
     */
    public static AppDialog newInstance(DialogType type, Bundle args)
    {
        AppDialog fragment;
        switch (type)
        {
            case AlarmDialog:
                fragment = new TriggeredAlertDialog();
                break;
            case ClearPlanConfirmationDialog:
                fragment = new ClearPlanConfirmationDialog();
                break;
            case PlanNotSetDialog:
                fragment = new UnconfiguredPlanDialog();
                break;
            case HourPickerDialog:
                fragment = new HourPickerDialog();
                break;
            case PersistentNotificationDialog:
                fragment = new PersistentNotificationDialog();
                break;
            case OnBoardingNoPlanConfigured:
                fragment = new OnboardingMobilePlanDialog();
                break;
            case NoInternetDialog:
                fragment = new NoInternetDialog();
                break;
            case DatabaseMigrationProgressDialog:
                fragment = new DatabaseMigrationDialog();
                break;
            case VelraNexOptInToJoinDialog:
                fragment = new OptInDialog();
                break;
            case VelraNexEnterNameDialog:
                fragment = new VelraNexEnterNameDialog();
                break;
            case VelraNexServerErrorDialog:
                fragment = new VelraNexServerErrorDialog();
                break;
            case Simple:
                fragment = new SimpleDialog();
                break;
            case SimpleHeader:
                fragment = new SimpleMessageDialog();
                break;
            case LoadingSpinner:
                fragment = new LoadingSpinnerDialog();
                break;
            case AbandonSharePlan:
                fragment = new AbandonSharePlanDialog();
                break;
            case VelraNexWarningDialog:
                fragment = new VelraNexWarningDialog();
                break;
            case UpgradeWidgetDialog:
                fragment = new ReaddWidgetDialog();
                break;
            case RateTheAppDialog:
                fragment = new RateAppDialog();
                break;
            case MissingDataDialog:
                fragment = new MissingDataDialog();
                break;
            case AlreadyPartOfAPlanDialog:
                fragment = new AlreadyPartOfPlanDialog();
                break;
            case ResetZeroRatedAppsDialog:
                fragment = new ResetZeroRatedAppsDialog();
                break;
            case ShowSurveyDialog:
                fragment = new SurveyDialog();
                break;
            case DataAllocationDialog:
                fragment = new SaveErrorDialog();
                break;
            case NewVelraNexDeviceDialog:
                fragment = new NewDeviceJoinedDialog();
                break;
            case OnBoardingRoamingWarningDialog:
                fragment = new SharePlanRoamingSetupDialog();
                break;
            case MyPlansRoamingWarningDialog:
                fragment = new SharePlanRoamingDialog();
                break;
            case DataAllocationChangeNoSaveDialog:
                fragment = new LeaveWithoutSavingDialog();
                break;
            case VelraNexNoLongerInGroupDialog:
                fragment = new DeviceRemovedDialog();
                break;
            case VelraNexRemoveMemberConfirmationDialog:
                fragment = new RemoveDeviceWarningDialog();
                break;
            case SetPlanOptionalInfoDialog:
            case SetMobilePlanOptionalInfoDialog:
                fragment = new OptionalInfoDialog();
                break;
            case VelraNexPinInfoDialog:
                fragment = new VelraNexInstructionsDialog();
                break;
            case RemoveHistoricalDataDialog:
                fragment = new HistoricalDataConfirmDialog();
                break;
            case RemoveHourlyDataDialog:
                fragment = new HourlyDataConfirmDialog();
                break;
            case StoragePermissionRationaleDialog:
                fragment = new StoragePermissionDialog();
                break;
            case BatteryIgnoreDialog:
                fragment = new BatteryIgnoreDialog();
                break;
            case MultiSimSupportRemovedDialog:
                fragment = new MultiSimRemovedDialog();
                break;
            case PhonePermissionRationaleDialog:
                fragment = new PhoneStatePermissionDialog();
                break;
            case PlanValidationDialog:
                fragment = new PlanValidationDialog();
                break;
            case SetPlanDiscardChangesDialog:
            case PlanExitDialog:
                fragment = new PlanExitDialog();
                break;
            case PlanDateDialog:
                fragment = new PlanDateDialog();
                break;
            case PlanDatePickerDialog:
                fragment = new PlanDatePickerDialog();
                break;
            case IntervalPickerDialog:
                fragment = new IntervalPickerDialog();
                break;
            default:
                throw new IllegalArgumentException("No dialog for type " + type);
        }
        Bundle arguments = args != null ? args : new Bundle();
        arguments.putSerializable(ARG_DIALOG_TYPE, type);
        fragment.setArguments(arguments);
        return fragment;
    }

    public DialogType getDialogType()
    {
        return (DialogType) getArgs().getSerializable(ARG_DIALOG_TYPE);
    }

    /**
     * The arguments bundle, which newInstance always sets.
     */
    public Bundle getArgs()
    {
        return requireArguments();
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        if (context instanceof DialogActionListener)
        {
            listener = (DialogActionListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);
        if (listener != null)
        {
            listener.onDialogDismissed(this);
        }
    }
}
