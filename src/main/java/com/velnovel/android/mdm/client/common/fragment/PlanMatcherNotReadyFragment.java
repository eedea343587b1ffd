package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.mdm.R;

/**
 * Shown while the app has not yet collected enough usage: how many days are left.
 */
public class PlanMatcherNotReadyFragment extends PlanMatcherStateFragment
{
   private static final String ARG_DAYS_UNTIL_READY = "ARG_DAYS_UNTIL_READY";

   public static PlanMatcherNotReadyFragment newInstance(int daysUntilReady)
   {
      PlanMatcherNotReadyFragment fragment = new PlanMatcherNotReadyFragment();
      Bundle args = new Bundle();
      args.putInt(ARG_DAYS_UNTIL_READY, daysUntilReady);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public String getStateTag()
   {
      return "PlnMtchNotReady";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_matcher_message, container, false);
      int days = requireArguments().getInt(ARG_DAYS_UNTIL_READY);
      ((TextView) view.findViewById(R.id.plan_matcher_message)).setText(getResources().getQuantityString(R.plurals.PlanMatcher_NotReady_Days, days, days));
      return view;
   }
}
