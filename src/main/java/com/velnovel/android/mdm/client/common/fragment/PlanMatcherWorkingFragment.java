package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.mdm.R;

/**
 * Shown while the plans are priced and ordered for the user; once it is done the host shows the
 * recommendations.
 */
public class PlanMatcherWorkingFragment extends PlanMatcherStateFragment
{
   public static PlanMatcherWorkingFragment newInstance()
   {
      return new PlanMatcherWorkingFragment();
   }

   @Override
   public String getStateTag()
   {
      return "PlnMtchrWorking";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_matcher_message, container, false);
      ((TextView) view.findViewById(R.id.plan_matcher_message)).setText(R.string.PlanMatcher_Working);
      return view;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      listener.onPlanOrderStatusChanged();
   }
}
