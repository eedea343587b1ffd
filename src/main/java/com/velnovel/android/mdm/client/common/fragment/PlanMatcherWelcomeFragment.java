package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.mdm.R;

/**
 * The plan matcher's first screen: what it does, and a button to start the setup.
 */
public class PlanMatcherWelcomeFragment extends PlanMatcherStateFragment
{
   public static PlanMatcherWelcomeFragment newInstance()
   {
      return new PlanMatcherWelcomeFragment();
   }

   @Override
   public String getStateTag()
   {
      return "PlnMtchrWelcome";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_matcher_welcome, container, false);
      view.findViewById(R.id.plan_matcher_next).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            listener.markStepComplete();
         }
      });
      return view;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      listener.trackScreenLanded(0);
   }
}
