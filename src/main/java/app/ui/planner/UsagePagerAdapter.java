/*
 * Builds the pages of a pager of usage summaries, one page per data-category series, choosing a
 * Wi-Fi, shared-plan or mobile summary fragment for each. All fragments are created up front in
 * the constructor and held in Page records in input order. getItem hands back the stored fragment.
 * getPageTitle asks ViewUtils for a title built from the page's plan mode, its shared flag and the
 * adapter-wide hasVelraNex flag.
 */
package app.ui.planner;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.plan.view.Refreshable;

import com.velnovel.android.mdm.client.common.data.SummarySeries;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import app.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.dataplan.ui.BaseSummaryFragment;
import app.dataplan.ui.SummaryMobileFragment;
import app.dataplan.ui.SharedUsersFragment;
import app.dataplan.ui.SummaryWifiFragment;

public final class UsagePagerAdapter extends FragmentPagerAdapter {
    public final Context context;
    /**
     * Set as soon as any shared series is seen and passed into every page title, so one shared
     * plan can change the titles of all pages.
     */
    public boolean hasVelraNex;
    /**
     * Holds Page objects in the order their series appear; the position given to getItem and
     * getPageTitle indexes this list.
     */
    public final ArrayList pages;

    public UsagePagerAdapter(Context context, FragmentManager fragmentManager, List<IUsageSeries> usageSeriesList) {
        super(fragmentManager);
        this.hasVelraNex = false;
        this.context = context;
        this.pages = new ArrayList();
        for (IUsageSeries usageSeries : usageSeriesList) {
            // Every element is cast to SummarySeries, so any other IUsageSeries implementation in
            // the list throws ClassCastException.
            SummarySeries series = (SummarySeries) usageSeries;
            // Series of other categories produce no page: a Wi-Fi data series, a series of another
            // category and a shared data series give two pages, at positions 0 and 1.
            if (series.category == UsageCategoryEnum.Data) {
                PlanModeTypeEnum planModeType = series.getPlanModeType();
                Page entry = new Page(planModeType);
                // Whichever class is chosen, the fragment receives its plan mode under the
                // "planType" argument key.
                BaseSummaryFragment fragment;
                // Wi-Fi is tested first, so getBasePlanConfig is never read for a Wi-Fi series.
                if (planModeType == PlanModeTypeEnum.Wifi) {
                    fragment = new SummaryWifiFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("planType", planModeType);
                    fragment.setArguments(args);
                } else if (series.getBasePlanConfig().getIsShared()) {
                    this.hasVelraNex = true;
                    entry.isShared = true;
                    fragment = new SharedUsersFragment();
                    Bundle args2 = new Bundle();
                    args2.putParcelable("planType", planModeType);
                    fragment.setArguments(args2);
                } else {
                    fragment = new SummaryMobileFragment();
                    Bundle args3 = new Bundle();
                    args3.putParcelable("planType", planModeType);
                    fragment.setArguments(args3);
                }
                entry.fragment = fragment;
                this.pages.add(entry);
            }
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // The same position indexes pages twice, once for the plan mode and once for the shared
        // flag.
        return ViewUtils.getPlanModeTitle(this.context, ((Page) this.pages.get(position)).planModeType, this.hasVelraNex, ((Page) this.pages.get(position)).isShared);
    }

    @Override
    public final Fragment getItem(int position) {
        // Returns the instance built in the constructor, the same one on every call; the
        // Refreshable field is cast back to Fragment.
        return (Fragment) ((Page) this.pages.get(position)).fragment;
    }

    @Override
    public final int getCount() {
        return this.pages.size();
    }

    /**
     * Pairs one pager position with its plan mode, shared flag and fragment; isShared starts false
     * and only the shared branch sets it.
     */
    public final class Page {
        public final PlanModeTypeEnum planModeType;
        public boolean isShared;
        public Refreshable fragment;

        public Page(PlanModeTypeEnum planType) {
            this.planModeType = planType;
            this.isShared = false;
        }
    }
}
