/*
 * Runs the flow of joining a shared plan by PIN: first a PIN entry fragment, then a display name
 * fragment, then a combined join and register request, a stats report and finally a summary.
 * Requests go out asynchronously and their answers come back through handleVelraNexSuccess, where
 * the request type decides the next step. requestInFlight is the shared guard: it is set before
 * each request, blocks back presses and new PIN submissions, and is cleared by some answers or by
 * error dialogs. A PIN given in the intent starts the flow from setUpContent. If the device is
 * already in another group, a dialog lets the user leave it, and the PIN is then submitted again.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AlreadyPartOfPlanDialog;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.SimpleDialog;
import com.velnovel.android.mdm.client.common.dialog.OptInDialog;
import com.velnovel.android.mdm.client.common.fragment.DisplayNameFragment;
import com.velnovel.android.mdm.client.common.fragment.PinEntryFragment;
import com.velnovel.android.mdm.client.common.interfaces.DisplayNameListener;
import com.velnovel.android.mdm.client.common.interfaces.PinEntryListener;
import com.velnovel.android.mdm.client.common.util.VelraNexDeviceUtil;
import com.velnovel.android.mdm.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexResponse;

import java.util.ArrayList;
import java.util.Set;

import usage.model.PlanMode;

public class JoinVelraNexActivity extends SetupActivity implements PinEntryListener, DisplayNameListener
{
   /**
    * Limits the join screen analytics event to the first onScreenReady.
    */
   private boolean   firstView         = true;
   /**
    * Update flag kept when the summary was due while the activity was not in the foreground;
    * onBackToSummary uses it later.
    */
   private boolean   summaryPending;
   private boolean   requestInFlight;
   /**
    * Set by the negative action of the opt-in or already-in-plan dialog so that the dismissal that
    * follows does not open the summary; every such dismissal resets it.
    */
   private boolean   optInConfirmed;
   /**
    * Set only when a leave is sent from the already-in-plan dialog, so that its answer submits the
    * PIN again; a leave sent from onDestroy leaves it false.
    */
   private boolean   leavePending;

   private PinEntryFragment pinFragment;
   private DisplayNameFragment       joinFragment;
   /**
    * PIN from the ARG_SHARED_PLAN_PIN extra; it stays null when none was given, and retryWithPin
    * reuses it.
    */
   private String    pin;

   public JoinVelraNexActivity()
   {
      super(R.string.SharePlan_Join_Title, true, false, R.layout.phone_layout_standard, false);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // retrieve pre-set pin
      Bundle aBundle = getIntent().getExtras();
      if (aBundle != null)
      {
         pin = aBundle.getString("ARG_SHARED_PLAN_PIN");
      }

      new StringBuilder("mPreSetPinForVelraNex: ").append(pin);

      // Both fragments are created up front; the name fragment replaces the PIN fragment only
      // after the PIN lookup succeeds.
      pinFragment = PinEntryFragment.newInstance();
      joinFragment = DisplayNameFragment.newInstance();

      getSupportFragmentManager().beginTransaction()
         .replace(R.id.content_frame, pinFragment)
         .commit();
   }

   @Override
   protected void onDestroy()
   {
      // user left screen
      if (joinFragment.isAdded())
      {
         // Leaving while the name fragment is shown means the group was fetched but the join was
         // not sent, so a leave request goes out for it.
         requestInFlight = true;
         asyncSendGroupLeaveRequest(getPlanConfigToLeave());
      }
      super.onDestroy();
   }

   @Override
   public void onBackPressed()
   {
      // While a request runs, back does nothing, so the screen cannot be left mid-request.
      if (!requestInFlight)
      {
         super.onBackPressed();
      }
   }

   @Override
   public final void submitPin(String iPinString)
   {
      if (requestInFlight)
      {
         return;
      }
      
      // A PIN is sent only while the PIN fragment is attached; its answer arrives as
      // SendGroupFetchRequestWithPin.
      if (pinFragment != null && pinFragment.isAdded())
      {
         requestInFlight = true;
         asyncSendGroupFetchRequestWithPin(iPinString);
      }
   }

   @Override
   public final void showErrorMessage(String message)
   {
      showNextDialog(SimpleDialog.newInstance(message));
   }

   @Override
   public final void showPinHelp()
   {
      showNextDialog(SimpleDialog.newInstance(getResources().getString(R.string.SharePlan_Notification_ObtainPINHelpMessage)));
   }

   @Override
   public final void setDisplayNameAndJoin(String displayName)
   {
      // The name is saved synchronously before the join request is sent.
      syncUpdateVelraNexDeviceAndUserDisplayName(displayName);

      requestInFlight = true;
      asyncSendCombinedJoinAndRegisterRequest();
   }

   @Override
   public final String getPreSetPin()
   {
      return pin;
   }

   @Override
   public final void handleVelraNexSuccess(VelraNexResponse response)
   {
      super.handleVelraNexSuccess(response);
      
      // Clear the in-flight flag once one of these requests completes
      switch (response.getRequestType())
      {
         // This first switch only clears the guard; SendGroupFetchRequestWithPin is not listed
         // here, but its own case below clears it.
         case SendGroupFetchServerIdOnlyRequestWithPin:
         case SendCombinedJoinAndRegisterRequest:
         case SendStatsReportRequest:
         case SendGroupLeaveRequest:
            requestInFlight = false;
            break;
         default:
            break;
      }

      switch (response.getRequestType()) 
      {
         case SendGroupFetchRequestWithPin:
            // A successful PIN lookup swaps the PIN fragment for the name fragment, with no back
            // stack entry.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.disallowAddToBackStack();
            ft.replace(R.id.content_frame, joinFragment);

            sendLeanplumEvent(LeanplumEventsEnum.EVENT_SCREEN_JOIN_SHARED_ENTER_PIN);

            Bundle earguments = new Bundle();
            // The name fragment gets the display names of the group's devices, copied from the set
            // into an ArrayList, so they hold no duplicates.
            Set<String> displayNameSet = VelraNexDeviceUtil.getDisplayNames(syncFetchAllVelraNexDevices());
            earguments.putStringArrayList("ARG_STRING_LIST", new ArrayList<String>(displayNameSet));
            joinFragment.setArguments(earguments);

            // Commit the transaction
            ft.commit();
            requestInFlight = false;
            break;
         case SendGroupFetchServerIdOnlyRequestWithPin:
         {
            // retrieve the server group id fetched for the pin
            String aGroupServerGroupId = syncFetchPreference("remote_shared_plan_server_id", "");
            // The stored id is cleared right after it is read, so a later answer cannot reuse it.
            syncUpdatePreference("remote_shared_plan_server_id", "");

            // fetch shared plan config
            VelraNexPlanConfig aPlanConfig = getVelraNexConfig();

            // With no active shared config or no fetched id there is nothing to compare, so the
            // PIN is submitted as a normal join.
            if (aPlanConfig == null || TextUtils.isEmpty(aGroupServerGroupId))
            {
               retryWithPin();
            }
            else
            {
               String aCurrentGroupServerGroupId = aPlanConfig.getGroup().getServerGroupId();

               // An empty current id leads to no action at all.
               if (!TextUtils.isEmpty(aCurrentGroupServerGroupId))
               {
                  if (aGroupServerGroupId.equals(aCurrentGroupServerGroupId))
                  {
                     // If the server group id matches then the user
                     // is already a part of the group
                     showSummaryOrDefer(true);
                  }
                  else
                  {
                     // check if at the pin entry screen
                     if (!TextUtils.isEmpty(pin))
                     {
                        // Only with a pre-set PIN does the user get the choice to leave the
                        // current group; the dialog's negative action sends the leave and later
                        // submits the PIN again.
                        AlreadyPartOfPlanDialog aWarningDialog = AlreadyPartOfPlanDialog.newInstance(pin);
                        enqueueDialog(aWarningDialog, false);
                     }
                  }
               }
            }
            break;
         }
         case SendCombinedJoinAndRegisterRequest:
         {
            // Pop off requesting fragment
            getSupportFragmentManager().beginTransaction().remove(joinFragment).commit();

            // set plan config to configured
            VelraNexPlanConfig aPlanConfig = syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
            // Marks the shared Mobile config as configured and saves it, then sends the stats
            // report whose answer leads to the summary.
            aPlanConfig.setIsConfigured(true);
            syncUpdateVelraNexConfig(aPlanConfig);
            // The first switch has just cleared the guard, and it is set again here for the stats
            // report.
            requestInFlight = true;
            asyncSendStatsReportRequest();

            // Mark the shared plan dialog as shown
            getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit().putBoolean("VelraNexDialogShown", true).commit();          
            // The config is fetched again, so the one just saved is the one applied.
            applyPlanConfig(syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile), true);
            
            sendLeanplumEvent(LeanplumEventsEnum.EVENT_SET_MOBILE_PLAN_COMPLETED);
            break;
         }
         case SendStatsReportRequest:
            // Opens the summary with the update flag true, or keeps the flag if the activity is
            // not in the foreground.
            showSummaryOrDefer(true);
            break;
         case SendGroupLeaveRequest:
            // Only a leave started from the already-in-plan dialog submits the PIN again; the
            // leave from onDestroy ends here.
            if (leavePending)
            {
               retryWithPin();
               leavePending = false;
            }
            break;
      }
   }

   @Override
   protected final void onStatsResponse(VelraNexResponse iStatsResponse)
   {
      super.onStatsResponse(iStatsResponse);
      // Stats answers can reach both this method and handleVelraNexSuccess, and either path leads
      // to the summary.
      if (iStatsResponse.getRequestType() == VelraNexRequestTypeEnum.SendStatsReportRequest)
      {
         showSummaryOrDefer(true);
      }
   }

   @Override
   protected final boolean isDrawerAllowed()
   {
      // The drawer is off during the join flow.
      return false;
   }

   @Override
   protected final void onScreenReady()
   {
      super.onScreenReady();
      if (firstView)
      {
         firstView = false;
         sendLeanplumEvent(LeanplumEventsEnum.EVENT_SCREEN_JOIN_SHARED_PLAN);
      }
   }

   @Override
   protected final void setUpContent()
   {
      super.setUpContent();
      
      // A resume brings the engine's answer twice: the PIN is looked up only once.
      if (TextUtils.isEmpty(pin) || requestInFlight)
      {
         return;
      }

      // Three cases follow: an active shared plan is checked by group id, missing reporting
      // consent first shows the opt-in dialog, and otherwise the PIN is submitted.
      VelraNexPlanConfig aPlanConfig = getVelraNexConfig();

      // check if shared plan state is current
      if (aPlanConfig != null)
      {
         // check if plan is active
         new StringBuilder("In shared plan. Server group id: ").append(aPlanConfig.getGroup().getServerGroupId());

         // Already in a shared plan: only the server group id for the PIN is fetched, so it can be
         // compared with the current group.
         requestInFlight = true;
         asyncSendGroupFetchServerIdOnlyRequestWithPin(pin);
      }
      else if (!syncGetReportingEnabled())
      {
         // Show consent dialog
         enqueueDialog(OptInDialog.newInstance(PlanMode.JoinShared), false);
      }
      else
      {
         // no plan config, submit the pin
         retryWithPin();
      }
   }

   @Override
   public final void onDialogShown(AppDialog theDialog)
   {
      super.onDialogShown(theDialog);
      switch (theDialog.getDialogType())
      {
         case NoInternetDialog:
         case VelraNexServerErrorDialog:
         case VelraNexPinNotRecognisedDialog:
            // Error dialogs end the request, so back and PIN entry work again.
            requestInFlight = false;
            break;

         default:
            break;
      }
   }

   @Override
   public final void onDialogDismissed(AppDialog theDialog)
   {
      super.onDialogDismissed(theDialog);
      switch (theDialog.getDialogType())
      {
         case VelraNexOptInToJoinDialog:
         case AlreadyPartOfAPlanDialog:
            // don't display summary during the abandon or opt in flow
            if (!optInConfirmed)
            {
               // A dismissal not preceded by the negative action opens the summary without update.
               showSummaryOrDefer(false);
            }
            optInConfirmed = false;
            break;
         default:
            break;
      }
   }

   @Override
   public final void onDialogNegative(AppDialog theDialog)
   {
      super.onDialogNegative(theDialog);
      switch (theDialog.getDialogType()) 
      {
         case VelraNexOptInToJoinDialog:
            // The negative action on the opt-in dialog turns reporting on and submits the PIN.
            optInConfirmed = true;
            syncSetReportingEnabled(true);
            retryWithPin();
            break;
         case AlreadyPartOfAPlanDialog:
            // leave the current group, the pin is submitted again afterwards
            optInConfirmed = true;
            // The guard and leavePending are set before the leave, so its answer submits the PIN
            // again.
            requestInFlight = true;
            leavePending = true;
            asyncSendGroupLeaveRequest(getPlanConfigToLeave());
            break;
         default:
            break;
      }
   }

   @Override
   public final void onBackToSummary()
   {
      super.onBackToSummary();
      // Shows the summary with the flag saved when it was deferred, or false if it never was.
      displaySummary(summaryPending);
   }

   private void showSummaryOrDefer(boolean show)
   {
      if (isInForeground())
      {
         displaySummary(show);
      }
      else
      {
         // When not in the foreground, only the flag is kept, for onBackToSummary.
         summaryPending = show;
      }
   }

   private void displaySummary(boolean iUpdate)
   {
      // Opens the summary, ends the setup flow and resets the last viewed summary page to 0.
      launchSummary(iUpdate);

      finishFlow();
      preferencesEditor.putInt("SummaryLastPageViewed", 0).commit();
   }

   private VelraNexPlanConfig getVelraNexConfig()
   {
      // Null unless a shared plan is active.
      return syncGetIsVelraNexActive() ? syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile) : null;
   }

   /**
    * Submits the pre-set pin again
    */
   private void retryWithPin()
   {
      // Goes through submitPin, so it does nothing while a request is in flight or when the PIN
      // fragment is not attached.
      submitPin(pin);
   }
}
