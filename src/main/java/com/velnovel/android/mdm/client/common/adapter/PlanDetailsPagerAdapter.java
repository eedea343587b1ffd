package com.velnovel.android.mdm.client.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.utils.ViewHelper;
import com.velnovel.android.mdm.common.sdk.entities.AvailablePlan;
import com.velnovel.android.mdm.common.util.DataVolume;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One page per recommended plan: carrier, name, what it costs the user a cycle and its limits,
 * beside what the user's own plan costs.
 */
public class PlanDetailsPagerAdapter extends PagerAdapter
{
    private final List<AvailablePlan> plans = new ArrayList<AvailablePlan>();
    private final String currencySymbol;
    private final int pixelSpacing;
    private final NumberFormat numberFormat;
    private final char decimalSeparator;
    private final int myPlanOrder;
    private final float myPlanCost;

    public PlanDetailsPagerAdapter(FragmentManager fragmentManager, List<AvailablePlan> plans, String currencySymbol, int pixelSpacing,
            NumberFormat numberFormat, char decimalSeparator, int myPlanOrder, float myPlanCost)
    {
        this.plans.addAll(plans);
        this.currencySymbol = currencySymbol;
        this.pixelSpacing = pixelSpacing;
        this.numberFormat = numberFormat;
        this.decimalSeparator = decimalSeparator;
        this.myPlanOrder = myPlanOrder;
        this.myPlanCost = myPlanCost;
    }

    public void setPlans(List<AvailablePlan> plans)
    {
        this.plans.clear();
        this.plans.addAll(plans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return plans.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        AvailablePlan plan = plans.get(position);
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.page_plan_details, container, false);
        ((TextView) page.findViewById(R.id.plan_matcher_carrier)).setText(plan.getCarrierName());
        ((TextView) page.findViewById(R.id.plan_matcher_plan_name)).setText(plan.getPlanName());
        ((TextView) page.findViewById(R.id.plan_matcher_plan_cost)).setText(ViewHelper.formatPrice(plan.getCost(), currencySymbol, pixelSpacing, numberFormat, decimalSeparator));
        // The saving against the user's own plan; none is shown for the user's plan or when the
        // user's cost isn't known.
        TextView savings = page.findViewById(R.id.plan_matcher_savings);
        if (plan.getOrder() != myPlanOrder && myPlanCost > 0 && plan.getCost() < myPlanCost)
        {
            savings.setText(container.getContext().getString(R.string.PlanRecommender_Savings, ViewHelper.formatPrice(myPlanCost - plan.getCost(), currencySymbol, pixelSpacing, numberFormat, decimalSeparator)));
        }
        else
        {
            savings.setVisibility(View.GONE);
        }
        long dataLimit = plan.getDataLimit(true);
        ((TextView) page.findViewById(R.id.data_limit)).setText(dataLimit == -1 ? "\u221E" : DataVolume.format(container.getContext(), dataLimit, DataVolume.fromBytes(dataLimit), true));
        ((TextView) page.findViewById(R.id.voice_limit)).setText(plan.getVoiceLimit(true) == -1 ? "\u221E" : String.valueOf(plan.getVoiceLimit(true)));
        ((TextView) page.findViewById(R.id.text_limit)).setText(plan.getTextLimit(true) == -1 ? "\u221E" : String.valueOf(plan.getTextLimit(true)));
        page.setTag(plan);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object)
    {
        // Pages are rebuilt when the plans change, so a page of a moved plan shows it again.
        return POSITION_NONE;
    }
}
