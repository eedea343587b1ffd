package com.velnovel.android.mdm.client.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.PlanMatcherFilterListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The recommendations' filter drawer: which carriers to show, and the most lines a plan may
 * need. Unchecked carriers are excluded; nothing is kept until the user saves.
 */
public class PlanMatcherFilterFragment extends Fragment
{
   public static PlanMatcherFilterListener listener;
   /** The instance that set listener last; only it clears it again. */
   private static PlanMatcherFilterFragment listenerOwner;

   public Set<String> excludedCarriers = new HashSet<String>();
   public final List<View> carrierViews = new ArrayList<View>();
   private TextView maxLinesView;
   private int maxLines;

   public static PlanMatcherFilterFragment newInstance()
   {
      return new PlanMatcherFilterFragment();
   }

   @Override
   public void onAttach(Context context)
   {
      super.onAttach(context);
      listener = (PlanMatcherFilterListener) context;
      listenerOwner = this;
   }

   @Override
   public void onDetach()
   {
      super.onDetach();
      // replace() attaches the new drawer fragment before the old one detaches.
      if (listenerOwner == this)
      {
         listener = null;
         listenerOwner = null;
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_matcher_filter, container, false);
      excludedCarriers = new HashSet<String>(listener.getRecommendedPlanFilter().getCarriers());
      LinearLayout carriers = view.findViewById(R.id.plan_matcher_carriers);
      carrierViews.clear();
      for (final String carrier : listener.getCarrierNames())
      {
         View row = inflater.inflate(R.layout.row_plan_matcher_carrier, carriers, false);
         row.setTag(carrier);
         CheckBox checkBox = row.findViewById(R.id.checkbox);
         checkBox.setText(carrier);
         checkBox.setChecked(!excludedCarriers.contains(carrier));
         checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
               if (isChecked)
               {
                  excludedCarriers.remove(carrier);
               }
               else
               {
                  excludedCarriers.add(carrier);
               }
            }
         });
         carriers.addView(row);
         carrierViews.add(row);
      }
      maxLinesView = view.findViewById(R.id.plan_matcher_max_lines);
      setMaxLines(listener.getRecommendedPlanFilter().getMaxLines());
      view.findViewById(R.id.plan_matcher_fewer_lines).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            setMaxLines(Math.max(1, maxLines - 1));
         }
      });
      view.findViewById(R.id.plan_matcher_more_lines).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            setMaxLines(maxLines + 1);
         }
      });
      view.findViewById(R.id.plan_matcher_save_filter).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            listener.saveFilter();
         }
      });
      return view;
   }

   /** Shows the line count and hands it to the host, which keeps it until the filter is saved. */
   public final void setMaxLines(int max)
   {
      maxLines = max;
      if (maxLinesView != null)
      {
         maxLinesView.setText(String.valueOf(max));
      }
      listener.setFilterMaxLines(max);
   }
}
