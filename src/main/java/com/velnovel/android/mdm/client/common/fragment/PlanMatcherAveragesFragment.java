package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

/**
 * The user's average monthly data, calls and messages, which the plans are matched against.
 */
public class PlanMatcherAveragesFragment extends PlanMatcherStateFragment
{
   public static PlanMatcherAveragesFragment newInstance()
   {
      return new PlanMatcherAveragesFragment();
   }

   @Override
   public String getStateTag()
   {
      return "PlnMtchrAverages";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_matcher_averages, container, false);
      ((TextView) view.findViewById(R.id.data_limit)).setText(Formatter.formatShortFileSize(getContext(), dataProvider.getAverageUsage(UsageCategoryEnum.Data)));
      ((TextView) view.findViewById(R.id.voice_limit)).setText(String.valueOf(dataProvider.getAverageUsage(UsageCategoryEnum.Voice)));
      ((TextView) view.findViewById(R.id.text_limit)).setText(String.valueOf(dataProvider.getAverageUsage(UsageCategoryEnum.Message)));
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
      listener.trackScreenLanded(3);
   }
}
