package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.mdm.R;

/**
 * What the user pays for the current plan each cycle, and for how many lines.
 */
public class PlanMatcherCostsFragment extends PlanMatcherStateFragment
{
   private static final String ARG_COST = "ARG_COST";
   private static final String ARG_LINE_COUNT = "ARG_LINE_COUNT";
   private static final String ARG_CURRENCY_SYMBOL = "ARG_CURRENCY_SYMBOL";

   private EditText costView;
   private EditText lineCountView;

   public static PlanMatcherCostsFragment newInstance(float cost, int lineCount, String currencySymbol)
   {
      PlanMatcherCostsFragment fragment = new PlanMatcherCostsFragment();
      Bundle args = new Bundle();
      args.putFloat(ARG_COST, cost);
      args.putInt(ARG_LINE_COUNT, lineCount);
      args.putString(ARG_CURRENCY_SYMBOL, currencySymbol);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public String getStateTag()
   {
      return "PlnMtchrCosts";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_matcher_costs, container, false);
      Bundle args = requireArguments();
      ((TextView) view.findViewById(R.id.plan_matcher_currency)).setText(args.getString(ARG_CURRENCY_SYMBOL));
      costView = view.findViewById(R.id.plan_matcher_cost);
      lineCountView = view.findViewById(R.id.plan_matcher_line_count);
      if (args.getFloat(ARG_COST) > 0)
      {
         costView.setText(String.valueOf(args.getFloat(ARG_COST)));
      }
      lineCountView.setText(String.valueOf(args.getInt(ARG_LINE_COUNT)));
      view.findViewById(R.id.plan_matcher_next).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            String cost = costView.getText().toString().trim();
            String lines = lineCountView.getText().toString().trim();
            float costValue;
            int lineCount;
            try
            {
               costValue = TextUtils.isEmpty(cost) ? 0f : Float.parseFloat(cost);
               lineCount = TextUtils.isEmpty(lines) ? 1 : Math.max(1, Integer.parseInt(lines));
            }
            catch (NumberFormatException e)
            {
               return;
            }
            listener.onCostConfigured(costValue, lineCount);
            listener.markStepComplete();
         }
      });
      return view;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      listener.trackScreenLanded(2);
   }
}
