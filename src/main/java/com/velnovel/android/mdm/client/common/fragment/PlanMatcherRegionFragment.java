package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.common.sdk.entities.AvailableRegion;

import java.util.List;

/**
 * The region the plans are looked up for: one choice per available region, the default region
 * chosen at first.
 */
public class PlanMatcherRegionFragment extends PlanMatcherStateFragment
{
   private RadioGroup regionGroup;
   private List<AvailableRegion> regions;

   public static PlanMatcherRegionFragment newInstance()
   {
      return new PlanMatcherRegionFragment();
   }

   @Override
   public String getStateTag()
   {
      return "PlnMtchrRegion";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_matcher_region, container, false);
      regionGroup = view.findViewById(R.id.plan_matcher_regions);
      regions = dataProvider.getAvailableRegions();
      AvailableRegion defaultRegion = dataProvider.getDefaultRegion();
      for (int i = 0; i < regions.size(); i++)
      {
         RadioButton button = new RadioButton(getContext());
         button.setId(i + 1);
         button.setText(regions.get(i).getName());
         regionGroup.addView(button);
         if (regions.get(i).equals(defaultRegion))
         {
            regionGroup.check(button.getId());
         }
      }
      view.findViewById(R.id.plan_matcher_next).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            int checked = regionGroup.getCheckedRadioButtonId();
            listener.onRegionSelected(checked > 0 ? regions.get(checked - 1) : null);
         }
      });
      return view;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      listener.trackScreenLanded(1);
   }
}
