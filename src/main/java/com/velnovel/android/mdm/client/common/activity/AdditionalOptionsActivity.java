/*
 * Builds a screen of option entries for one plan and sends a tapped entry to the screen that edits
 * it. onScreenReady looks up the plan from the ARG_PLAN_MODE_TYPE extra. It takes the shared
 * config when a shared plan is active and the mode is Mobile, then decides which of five option
 * indexes apply and adds one AdditionalOptionFragment for each. openOption maps the same indexes 0
 * to 4 back to target activities, so the two methods must stay in step. mOptionsLoaded stops later
 * onScreenReady calls from adding the fragments again, while the plan itself is fetched again on
 * every call.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Parcelable;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.fragment.AdditionalOptionFragment;
import com.velnovel.android.mdm.client.common.interfaces.OptionSelectListener;
import com.velnovel.android.mdm.client.common.util.PaywallUtil;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import plans.Plan;
import com.velnovel.android.mdm.common.util.NetworkUtil;

import java.io.Serializable;

/**
 * Shows a list of options to configure for a given plan config
 */
public class AdditionalOptionsActivity extends DrawerActivity
      implements
         OptionSelectListener
{
   /**
    * Plan the options refer to; it is reassigned on every onScreenReady and read by openOption to
    * fill the extras of the started screen.
    */
   private Plan mPlanConfig;
   /**
    * Set once the fragments were added, or once a shared plan of a group member who is not owner
    * was found; it guards against adding duplicate fragments.
    */
   private boolean     mOptionsLoaded;
   /**
    * True only when a shared plan is active and the requested mode is Mobile; such plans can get
    * only the data allocation option.
    */
   private boolean mIsSharedMobilePlan;
   
   public AdditionalOptionsActivity()
   {
      super(R.string.Settings_AdditionalOptions,
            true,
            false,
            R.layout.phone_layout_empty, false);

      mOptionsLoaded = false;
      mIsSharedMobilePlan = false;
   }

   @Override
   protected final void onScreenReady()
   {
      super.onScreenReady();

      // Get the incoming intent parameters
      PlanModeTypeEnum aPlanModeType = (PlanModeTypeEnum) getIntent()
            .getExtras()
            .getParcelable("ARG_PLAN_MODE_TYPE");

      // Retrieve the intent plan config -> Determine if this is a shared
      // mobile plan
      mIsSharedMobilePlan = syncGetIsVelraNexActive()
            && aPlanModeType == PlanModeTypeEnum.Mobile;

      // Fetch the Plan Config (shared if needed)
      if (mIsSharedMobilePlan)
      {
         mPlanConfig = syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
      }
      else
      {
         // Only retrieve the mobile plan config
         mPlanConfig = (Plan) syncFetchPlanByType(aPlanModeType).get(0);
      }
      
      // Options are added once per activity instance, but the plan lookup above still runs on
      // every call.
      if (!mOptionsLoaded)
      {
         // Get this plan config's options
         boolean aRolloverEnabled = false;
         
         // Hide Set Hour for free days
         boolean aSetHourEnabled = true;
         
         // Check if this is a free day.
         if (mPlanConfig.getIntervalCount() == 1 && mPlanConfig.getIsRecurring() && mPlanConfig.getIntervalType() == IntervalTypeEnum.Daily)
         {
            // A recurring daily plan of one interval, for example one that renews every 1 day,
            // gets no Set Hour option.
            aSetHourEnabled = false;
         }
         // Group members of a shared plan get no options
         if(mPlanConfig.getIsShared() && !syncFetchVelraNexDevice().getVelraNexUser().getVelraNexGroup().getAmGroupOwner())
         {
            // Marks the options as loaded without adding any fragment, so a member who is not
            // group owner sees no option entries.
            mOptionsLoaded = true;
            return;
         }
         
         // A usage limit of -1 turns allocation off, so it needs a shared mobile plan whose limit
         // is some other value.
         boolean aDataAllocationEnabled = mIsSharedMobilePlan && mPlanConfig.getUsageLimit() != -1;
         
         boolean aRoamingZeroRatedTimeEnabled = false;
         boolean aZeroRateAppEnabled = false;

         // The zero-rate app, zero-rated time and rollover options apply only when the plan is not
         // a shared mobile plan.
         if (!mIsSharedMobilePlan)
         {
            aZeroRateAppEnabled = mPlanConfig.getPlanModeType() == PlanModeTypeEnum.Mobile;
            aRoamingZeroRatedTimeEnabled = mPlanConfig.getPlanModeType() == PlanModeTypeEnum.Mobile
                  || mPlanConfig.getPlanModeType() == PlanModeTypeEnum.Roaming;
            
            // Rollover needs a recurring Mobile plan whose usage limit is not -1.
            aRolloverEnabled = mPlanConfig.getPlanModeType() == PlanModeTypeEnum.Mobile && mPlanConfig.getUsageLimit() != -1 && mPlanConfig.getIsRecurring();
         }

         
         // Fragments are added in index order 0 to 4 into the same container, and each index must
         // match a case in openOption.
         if (aSetHourEnabled)
         {
            showOptionFragment(0);
         }

         if (aZeroRateAppEnabled)
         {
            showOptionFragment(1);
         }

         if (aRoamingZeroRatedTimeEnabled)
         {
            showOptionFragment(2);
         }
         
         if (aRolloverEnabled)
         {
            showOptionFragment(3);
         }

         if (aDataAllocationEnabled)
         {
            showOptionFragment(4);
         }
         
         mOptionsLoaded = true;
      }
   }

   /**
    * Based on which option is selected we delegate this to the relevant
    * sub-activity corresponding to the selected option.
    */
   @Override
   public final void openOption(int iSelectedOptionPosition)
   {
      Intent aIntent = null;

      // Each case matches an index given to showOptionFragment; an unknown index leaves aIntent
      // null, so nothing starts.
      switch (iSelectedOptionPosition)
      {
         // TODO: wrap each code segment in brackets with variable declarations
         // inside the brackets
         case 0:
            aIntent = new Intent(this, SetHourActivity.class);
            aIntent.putExtra("PLAN_CONFIG", (Serializable) mPlanConfig);
            break;

         case 1:
            // zero rate app, show paywall before showing app selection
            if (PaywallUtil.isPaywallRequired(mPurchaseState))
            {
               // No intent is built on this path, so only the paywall opens.
               showPaywall(false);
            }
            else
            {
               aIntent = new Intent(this, ZeroRateAppActivity.class);
               aIntent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) mPlanConfig.getPlanModeType());
            }
            break;

         case 2:
            aIntent = new Intent(this, ZeroRatedTimeActivity.class);
            aIntent.putExtra("ARG_PLAN_MODE_TYPE",
                  (Parcelable) mPlanConfig.getPlanModeType());
            break;

         case 3:
            aIntent = new Intent(this, DataRolloverActivity.class);
            aIntent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) mPlanConfig.getPlanModeType());
            break;
            
         case 4:
            // Data allocation needs a connection; when offline, a dialog is shown in place of the
            // screen.
            if (NetworkUtil.isConnected(this))
            {
               aIntent = new Intent(this, DataAllocationActivity.class);
               aIntent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) mPlanConfig.getPlanModeType());
            }
            else
            {
               showDialogOfType(DialogType.NoInternetDialog);
            }
            break;
      }
      
      if(aIntent != null)
         startActivity(aIntent);
   }
   
   /**
    * Adds rather than replaces a fragment for one option index, so each call puts one more entry
    * into content_frame.
    */
   private void showOptionFragment(int index)
   {
      AdditionalOptionFragment aFragment = AdditionalOptionFragment.newInstance(index);
      getSupportFragmentManager()
      .beginTransaction()
      .add(R.id.content_frame, aFragment)
      .commit();
   }
}
