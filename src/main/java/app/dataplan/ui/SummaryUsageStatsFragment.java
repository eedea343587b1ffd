/*
 * Inflates the usage stats layout, looks up its text views, and slides in the three usage
 * containers, both when the view is created and on every resume. On each resume it fills in
 * today's usage, the daily budget and the forecast from `state`. Every value goes through
 * showUsageValue, which splits a formatted byte count into a number view and a unit view.
 */
package app.dataplan.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.hibernation.Logger;
import app.plan.view.UsageSummaryState;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.SummarySeries;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;
import provider.ForecastUtil;

/**
 * Shows today's usage, the forecast and a daily budget for mobile data. `state` must be a
 * SummaryMobileFragment, since every update method casts it to one.
 */
public class SummaryUsageStatsFragment extends Fragment {

    public LinearLayout summaryRoot;
    public LinearLayout usageContainer1;
    public LinearLayout usageContainer2;
    public LinearLayout usageContainer3;

    public TextView todaysUsage;
    public TextView todaysUsageUnits;

    public TextView forecastUsage;
    public TextView forecastUsageUnits;

    public TextView dailyBudget;

    public TextView dailyBudgetUnits;
    public TextView dailyBudgetDescription;
    public TextView dailyBudgetInfinite;

    public ViewGroup dailyBudgetContainer;

    /**
     * Must be set before onResume, because all three update methods dereference it there.
     */
    public UsageSummaryState state;

    /**
     * When true, the budget number and units are hidden in favour of the infinite view. This takes
     * priority over the -100 case.
     */
    public boolean unlimitedBudget;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.summary_usage_stats, container, false);
    }
    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        summaryRoot = (LinearLayout) view.findViewById(R.id.summary_root);

        ViewGroup forecastRoot = (ViewGroup) view.findViewById(R.id.forecastUsageContainer);
        forecastUsage = (TextView) view.findViewById(R.id.forecastUsage);
        forecastUsageUnits = (TextView) view.findViewById(R.id.forecastUsageUnits);


        todaysUsage = (TextView) view.findViewById(R.id.todaysUsage);
        todaysUsageUnits = (TextView) view.findViewById(R.id.todaysUsageUnits);

        dailyBudgetContainer = view.findViewById(R.id.dailyBudgetContainer);
        dailyBudget = view.findViewById(R.id.dailyBudget);
        dailyBudgetUnits = view.findViewById(R.id.dailyBudgetUnits);
        dailyBudgetDescription = view.findViewById(R.id.dailyBudgetDescription);
        dailyBudgetInfinite = view.findViewById(R.id.dailyBudgetInfinite);

        usageContainer1 = view.findViewById(R.id.usageContainer1);
        usageContainer2 = view.findViewById(R.id.usageContainer2);
        usageContainer3 = view.findViewById(R.id.usageContainer3);

        // One Animation instance is shared by the three containers, so they slide in together.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_usage_stats);

        usageContainer1.startAnimation(animation);
        usageContainer2.startAnimation(animation);
        usageContainer3.startAnimation(animation);
    }


    @Override
    public final void onResume() {
        super.onResume();

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_usage_stats);

        usageContainer1.startAnimation(animation);
        usageContainer2.startAnimation(animation);
        usageContainer3.startAnimation(animation);

        updateTodaysUsage();
        updateBudgetView();
        updateForecastUsage();
    }

    public final void updateBudgetView() {
        UsageCategoryEnum type = UsageCategoryEnum.Data;
        // Throws ClassCastException if `state` is not a SummaryMobileFragment.
        SummaryMobileFragment mStateContext = (SummaryMobileFragment) state;
        SummarySeries series = mStateContext.summarySeries;
        long budget;
        if (series != null) {
            // The remaining allowance passed in is usageLimit minus (dataCycleUsage -
            // cycleLength). For example, 1000, 600 and 100 give 1000 - 500 = 500.
            budget = ForecastUtil.calculateDailyThreshold(mStateContext.planConfig, series.startDate,
                    mStateContext.usageLimit - (mStateContext.dataCycleUsage - mStateContext.cycleLength));
        } else {
            // With no summary series the budget is 0. Any usage today then makes the difference
            // negative, which shows as exceeded.
            budget = 0L;
        }

        dailyBudgetDescription.setText(getString(R.string.Summary_Usage_UsedThisCycle_Lowercase));

        // This first display is overwritten further down by the absolute difference whenever the
        // budget is not -100 and not unlimited.
        showUsageValue(budget, dailyBudget, dailyBudgetUnits, type);

        // Positive means budget left today, negative means overrun. For example, budget 200 and
        // usage 250 give -50, the exceeded branch, and 50 shown.
        long difference = budget - mStateContext.getUsage(type);

        // A budget of -100 means there is no daily budget to show.
        if (unlimitedBudget) {
            dailyBudget.setVisibility(View.GONE);
            dailyBudgetUnits.setVisibility(View.GONE);

            dailyBudgetInfinite.setVisibility(View.VISIBLE);

            dailyBudgetDescription.setText(getString(R.string.Summary_Usage_Daily_Budget));
        } else if (difference < 0 && budget != -100L) {
            dailyBudget.setVisibility(View.VISIBLE);
            dailyBudgetUnits.setVisibility(View.VISIBLE);

            dailyBudgetInfinite.setVisibility(View.GONE);

            dailyBudgetDescription.setText(R.string.Summary_BudgetExceeded_Lowercase);

        } else if (budget == -100L) {
            // The dash stays in place because the final block below skips budgets of -100.
            dailyBudget.setText("-");
            dailyBudgetUnits.setVisibility(View.GONE);
            dailyBudget.setVisibility(View.VISIBLE);
            dailyBudgetInfinite.setVisibility(View.GONE);
            dailyBudgetDescription.setText(getString(R.string.Summary_Usage_Daily_Budget));
        } else {
            dailyBudget.setVisibility(View.VISIBLE);
            dailyBudgetUnits.setVisibility(View.VISIBLE);

            dailyBudgetInfinite.setVisibility(View.GONE);

            dailyBudgetDescription.setText(R.string.Summary_BudgetRemaining_Lowercase);
        }

        // Shows the size of the gap rather than its sign; the description set above tells the user
        // whether it is remaining or exceeded.
        if (budget != -100L) {
            if (!unlimitedBudget) {
                dailyBudget.setVisibility(View.VISIBLE);
                dailyBudgetUnits.setVisibility(View.VISIBLE);
                showUsageValue(Math.abs(difference), dailyBudget, dailyBudgetUnits, type);
            }
        }
    }

    public final void updateTodaysUsage() {
        UsageCategoryEnum type = UsageCategoryEnum.Data;
        // Today's usage comes from the state's getUsage for Data, the same value the budget
        // difference subtracts.
        long todayUsage = ((SummaryMobileFragment) state).getUsage(type);

        showUsageValue(todayUsage, todaysUsage, todaysUsageUnits, type);
    }

    public final void updateForecastUsage() {
        UsageCategoryEnum type = UsageCategoryEnum.Data;

        SummaryMobileFragment mStateContext = (SummaryMobileFragment) state;

        long value;
        switch (type) {
            case Data:
                // The forecast is taken directly from the state's forecastValue, already in bytes.
                value = mStateContext.forecastValue;
                break;
            default:
                Logger.warn("SummaryMobile", "Unknown type: " + type.name());
                value = 0L;
                break;
        }

        showUsageValue(value, forecastUsage, forecastUsageUnits, type);
    }


    @SuppressLint("SetTextI18n")
    public final void showUsageValue(long value, TextView textView, TextView textViewUnits, UsageCategoryEnum type) {
        switch (type) {
            case Data:
                String dataUsage = BinaryUnitType.byteCountToString(getActivity(), value);
                // This needs the formatted string to hold the number and unit separated by a
                // space, such as "1.5 GB" giving "1.5" and "GB". Without a space, reading
                // tokens[1] throws ArrayIndexOutOfBoundsException.
                String[] tokens = dataUsage.split(" ");
                textView.setText(tokens[0]);
                textViewUnits.setText(tokens[1]);
                break;
            default:
                // Categories other than Data are only logged, and both views keep their previous
                // text.
                Logger.warn("SummaryUsageStats", "Unexpected category: " + type.name());
                break;
        }
    }
}
