package com.velnovel.android.mdm.client.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.AvailablePlanDetailsActivity;
import com.velnovel.android.mdm.client.common.interfaces.PlanMatcherFilterListener;
import com.velnovel.android.mdm.common.sdk.entities.AvailablePlan;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The recommended plans, cheapest for the user's usage first, beside what the user pays now. A
 * plan opens its details.
 */
public class PlanMatcherRecommendationsFragment extends PlanMatcherStateFragment
{
   private final List<AvailablePlan> plans = new ArrayList<AvailablePlan>();
   private final PlanAdapter adapter = new PlanAdapter();
   private TextView myCostView;
   private TextView planCountView;

   public static PlanMatcherRecommendationsFragment newInstance()
   {
      return new PlanMatcherRecommendationsFragment();
   }

   @Override
   public String getStateTag()
   {
      return "PlnMtchrRecommendations";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_matcher_recommendations, container, false);
      myCostView = view.findViewById(R.id.per_cycle_price);
      planCountView = view.findViewById(R.id.plan_matcher_plan_count);
      CompoundButton notifySwitch = view.findViewById(R.id.plan_matcher_notify);
      notifySwitch.setChecked(dataProvider.isNotificationEnabled());
      notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
         {
            listener.setNotificationEnabled(isChecked);
         }
      });
      ListView list = view.findViewById(R.id.plan_matcher_plans);
      list.setAdapter(adapter);
      list.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
         {
            openDetails(plans.get(position));
         }
      });
      return view;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      listener.initFilterDrawer();
      refreshCost();
      refreshPlans();
      listener.sendHasUsedEvent();
      listener.hideLoading();
   }

   /** Shows what the user pays now. */
   public final void refreshCost()
   {
      if (myCostView != null)
      {
         myCostView.setText(priceFormat().format(dataProvider.getMyPlanCost()));
      }
   }

   /** Shows the recommended plans as the host has them now. */
   public final void refreshPlans()
   {
      if (planCountView == null)
      {
         return;
      }
      plans.clear();
      plans.addAll(dataProvider.getRecommendedPlans());
      adapter.notifyDataSetChanged();
      planCountView.setText(getResources().getQuantityString(R.plurals.PlanMatcher_PlanCount, plans.size(), plans.size(), dataProvider.getAvailablePlanCount()));
      if (!plans.isEmpty())
      {
         listener.markPlanOrderSeen();
         listener.checkSavingsCheckins();
      }
   }

   private void openDetails(AvailablePlan clicked)
   {
      int[] orders = new int[plans.size()];
      for (int i = 0; i < orders.length; i++)
      {
         orders[i] = plans.get(i).getOrder();
      }
      AvailablePlan myPlan = new AvailablePlan();
      myPlan.setIsMyPlan(true);
      myPlan.setPlanPrice(dataProvider.getMyPlanCost());
      myPlan.setCost(dataProvider.getMyPlanCost());
      myPlan.setDataLimit(dataProvider.getAverageUsage(UsageCategoryEnum.Data));
      myPlan.setVoiceLimit(dataProvider.getAverageUsage(UsageCategoryEnum.Voice));
      myPlan.setTextLimit(dataProvider.getAverageUsage(UsageCategoryEnum.Message));
      Intent intent = new Intent(getActivity(), AvailablePlanDetailsActivity.class);
      intent.putExtra("extra.clicked.plan.position", clicked.getOrder());
      intent.putExtra("extra.plan.orders", orders);
      intent.putExtra("extra.plan.filter", ((PlanMatcherFilterListener) requireActivity()).getRecommendedPlanFilter());
      intent.putExtra("extra.currency", dataProvider.getCarrierCurrency());
      intent.putExtra("extra.my.plan", myPlan);
      // The host keeps its plans while the details are on top.
      listener.clearResumed();
      startActivity(intent);
   }

   private NumberFormat priceFormat()
   {
      NumberFormat format = NumberFormat.getCurrencyInstance();
      format.setCurrency(dataProvider.getCarrierCurrency());
      return format;
   }

   private final class PlanAdapter extends BaseAdapter
   {
      @Override
      public int getCount()
      {
         return plans.size();
      }

      @Override
      public AvailablePlan getItem(int position)
      {
         return plans.get(position);
      }

      @Override
      public long getItemId(int position)
      {
         return plans.get(position).getId();
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_plan_matcher_plan, parent, false);
         AvailablePlan plan = plans.get(position);
         ((TextView) row.findViewById(R.id.plan_matcher_carrier)).setText(plan.getCarrierName());
         ((TextView) row.findViewById(R.id.plan_matcher_plan_name)).setText(plan.getPlanName());
         ((TextView) row.findViewById(R.id.plan_matcher_plan_cost)).setText(priceFormat().format(plan.getCost()));
         return row;
      }
   }
}
