package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.mdm.R;

/**
 * Shown while the app may not read the call log and messages that the plan matcher weighs.
 */
public class PlanMatcherLoadingFragment extends PlanMatcherStateFragment
{
   public static PlanMatcherLoadingFragment newInstance()
   {
      return new PlanMatcherLoadingFragment();
   }

   @Override
   public String getStateTag()
   {
      return "PlnMtchrLoading";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_matcher_message, container, false);
      ((TextView) view.findViewById(R.id.plan_matcher_message)).setText(R.string.PlanMatcher_Permissions);
      return view;
   }
}
