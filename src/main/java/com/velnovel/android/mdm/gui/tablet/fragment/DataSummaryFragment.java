/*
 * Shows a usage summary that switches between two panels held in a ViewSwitcher. One is an
 * all-areas panel with used, remaining, progress and count for home, roaming and Wi-Fi. The other
 * is a single-area provider panel with plan title, limit, over-limit colouring and an upgrade
 * button. Views and format patterns are looked up in onCreateView, the updater is built in
 * onViewCreated, and refresh hands each SummaryData that has data to that updater.
 * SummaryDispatcher picks the panel by whether the model has a selected area, and the chosen
 * holder then calls updateTop so the switcher shows the panel it just filled.
 */
package com.velnovel.android.mdm.gui.tablet.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.gui.chart.DataModel;
import com.velnovel.android.mdm.gui.chart.SummaryData;
import com.velnovel.android.mdm.gui.tablet.activity.TabletSettingsActivity;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

public class DataSummaryFragment extends AbstractMdmDataFragment {
    static final String TAG = DataSummaryFragment.class.getSimpleName();

    /**
     * Format patterns read from resources in onCreateView; formatData fills each with one
     * formatted byte amount, and overLimitPattern replaces whichever pattern is passed when the
     * amount is negative.
     */
    String usedPattern, leftPattern, overLimitPattern;

    /**
     * Remembers a hideTitle request made before the views exist, so onViewCreated can apply it
     * once allSummaryTitle has been found.
     */
    boolean hideTitle;
    TextView allSummaryTitle;
    TextView providerTitleTop;
    /**
     * Holds the area panel and the provider panel as children; updateTop selects which one is
     * displayed.
     */
    ViewSwitcher root;

    TextView providerTitleBottom;
    ProgressBar loadingProgress;

    /**
     * Assigned in onViewCreated, so refresh relies on the view having been created first.
     */
    SummaryUpdater manager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        loadingProgress = (ProgressBar) parentView.findViewById(AppResources.ViewIds.loadingProgress);
        allSummaryTitle = (TextView) parentView.findViewById(AppResources.ViewIds.allSummaryTitle);
        providerTitleTop = (TextView) parentView.findViewById(AppResources.ViewIds.providerTitleTop);
        providerTitleBottom = (TextView) parentView.findViewById(AppResources.ViewIds.providerTitleBottom);
        root = (ViewSwitcher) parentView.findViewById(AppResources.ViewIds.root);

        // Patterns are loaded here so they are ready before any refresh formats amounts.
        overLimitPattern = mResources.getString(AppResources.StringIds.overLimitFormat);
        usedPattern = mResources.getString(AppResources.StringIds.usedFormat);
        leftPattern = mResources.getString(AppResources.StringIds.leftFormat);
        return parentView;
    }

    @Override
    protected int getRootContextView() {
        return AppResources.LayoutIds.fragmentDataSummary;
    }

    @Override
    protected DataModel createData() {
        return new SummaryData();
    }

    public int getTitleRes() {
        return AppResources.StringIds.summaryTitle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DataFormatter.format(parentView);
        // Both titles come from the same resource, upper-cased; the provider bottom title is set
        // later by ProviderSummaryHolder.
        allSummaryTitle.setText(mResources.getString(getTitleRes()).toUpperCase());
        providerTitleTop.setText(mResources.getString(getTitleRes()).toUpperCase());

        // Applies a hideTitle call that arrived before allSummaryTitle existed.
        if (hideTitle){
            hideTitle();
        }

        // Both holders are built from the created view; until this line runs, manager is null.
        manager = new SummaryDispatcher(view);
    }

    public void hideTitle() {
        // The null check lets hideTitle be called before onCreateView; the flag is still stored
        // for onViewCreated to act on.
        if (null != allSummaryTitle){
            allSummaryTitle.setVisibility(View.INVISIBLE);
        }
        hideTitle = true;
    }

    @Override
    public void showLoadingProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
        // bringToFront raises the indicator above its siblings in the parent, so it shows over the
        // panels.
        loadingProgress.bringToFront();
    }

    @Override
    protected void refresh(DataModel model) {
        // A null model or one without data leaves the loading indicator visible and the panels
        // unchanged.
        if (null != model && ((SummaryData) model).hasData()){
            manager.update((SummaryData) model);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    private void updateTop(View view) {
        // Changes the displayed child only when the given panel is not already showing, finding
        // its position among root's children.
        if (!view.equals(root.getCurrentView())){
            root.setDisplayedChild(root.indexOfChild(view));
        }
    }

    /**
     * Negative amounts mean usage past the limit: the sign is dropped and overLimitPattern is used
     * instead of the given pattern. For example a limit of 500 minus 700 used gives -200, shown as
     * 200 in the over-limit text. The result is parsed as HTML, so patterns may carry markup.
     */
    CharSequence formatData(final String pattern, final long bytes) {
        if (0 > bytes){
            final CharSequence usageText = DataFormatter.format(root.getContext(), -bytes);
            return Html.fromHtml(String.format(overLimitPattern, usageText));
        }

        final CharSequence usageText = DataFormatter.format(root.getContext(), bytes);
        return Html.fromHtml(String.format(pattern, usageText));
    }

    // Keeps only the red and alpha channels
    final float[] matrix = {
            1f, 0f, 0f, 0, 0,
            0, 0f, 0f, 0, 0,
            0, 0f, 0f, 0, 0,
            0, 0f, 0f, 1f, 0,};
    /**
     * Identity colour matrix that leaves the progress drawable's colours as they are; it is set to
     * undo RED_FILTER when usage is back within the limit.
     */
    final float[] matrixNormal = {
            1f, 0f, 0f, 0, 0,
            0, 1f, 0f, 0, 0,
            0, 0f, 1f, 0, 0,
            0, 0f, 0f, 1f, 0,};
    /**
     * Both filters are created once per fragment and shared by every progress bar the holders
     * update.
     */
    final ColorFilter RED_FILTER = new ColorMatrixColorFilter(matrix);
    final ColorFilter NORMAL_FILTER = new ColorMatrixColorFilter(matrixNormal);

    /**
     * Uses a dedicated label for 0 and for 1, and the count pattern for any other value; for
     * example 5 is inserted into countFormat.
     */
    private CharSequence format(final long count) {
        if (0 == count){
            return mResources.getString(AppResources.StringIds.zeroLabel);

        } else if (1 == count){
            return mResources.getString(AppResources.StringIds.oneLabel);

        }
        return String.format(mResources.getString(AppResources.StringIds.countFormat), count);
    }

    /**
     * Fills one panel from a SummaryData; each holder implements it, as does the dispatcher that
     * chooses between them.
     */
    interface SummaryUpdater {
        void update(SummaryData model);
    }

    /**
     * Holds the per-area views of the all-areas panel, found once from the fragment view.
     */
    final class AreaSummaryHolder implements SummaryUpdater {
        View container;

        TextView homeUsedText, homeRemainingText;
        ProgressBar homeProgress;
        TextView homeTotalText;

        TextView roamingUsedText, roamingRemainingText;
        ProgressBar roamingProgress;
        TextView roamingTotalText;

        TextView wifiUsedText, wifiRemainingText;
        ProgressBar wifiProgress;
        TextView wifiTotalText;

        public AreaSummaryHolder(View view) {
            container = view.findViewById(AppResources.ViewIds.areaContainer);

            homeUsedText = (TextView) view.findViewById(AppResources.ViewIds.homeUsedText);
            homeRemainingText = (TextView) view.findViewById(AppResources.ViewIds.homeRemainingText);
            homeProgress = (ProgressBar) view.findViewById(AppResources.ViewIds.homeProgress);
            homeTotalText = (TextView) view.findViewById(AppResources.ViewIds.homeTotalText);

            roamingUsedText = (TextView) view.findViewById(AppResources.ViewIds.roamingUsedText);
            roamingRemainingText = (TextView) view.findViewById(AppResources.ViewIds.roamingRemainingText);
            roamingProgress = (ProgressBar) view.findViewById(AppResources.ViewIds.roamingProgress);
            roamingTotalText = (TextView) view.findViewById(AppResources.ViewIds.roamingTotalText);

            wifiUsedText = (TextView) view.findViewById(AppResources.ViewIds.wifiUsedText);
            wifiRemainingText = (TextView) view.findViewById(AppResources.ViewIds.wifiRemainingText);
            wifiProgress = (ProgressBar) view.findViewById(AppResources.ViewIds.wifiProgress);
            wifiTotalText = (TextView) view.findViewById(AppResources.ViewIds.wifiTotalText);
        }

        @Override
        public final void update(final SummaryData model) {
            // Each area gets its used, remaining and progress values, then its count label, and
            // only then is the area panel brought to the front.
            updateArea(model, NetworkType.HOME, homeRemainingText, homeUsedText, homeProgress);
            updateArea(model, NetworkType.ROAMING, roamingRemainingText, roamingUsedText, roamingProgress);
            updateArea(model, NetworkType.WIFI, wifiRemainingText, wifiUsedText, wifiProgress);

            homeTotalText.setText(format(model.getCount(NetworkType.HOME)));
            roamingTotalText.setText(format(model.getCount(NetworkType.ROAMING)));
            wifiTotalText.setText(format(model.getCount(NetworkType.WIFI)));

            updateTop(container);
        }

        private void updateArea(
                final SummaryData model, final NetworkType area, final TextView remainingText,
                final TextView usedText, final ProgressBar progressBar) {
            // Used is the sum of the used and typed fields of the area data.
            final long used = model.getAreaData(area).used + model.getAreaData(area).typed;

            // -1 stands for no plan; the stored limit is taken only when the area has a plan.
            long limit = -1;
            if (null != model.getAreaData(area).plan) {
                limit = model.getAreaData(area).limit;
            }

            // Wi-Fi never shows a remaining amount, even with a plan; past the limit the negative
            // difference is rendered with the over-limit pattern.
            if (-1 != limit && NetworkType.WIFI != area) {
                remainingText.setText(formatData(leftPattern, limit - used));
            } else {
                // The int overload of setText loads this string resource.
                remainingText.setText(AppResources.StringIds.notAvailable);
            }

            usedText.setText(formatData(usedPattern, used));
            // Zero limit is tested first, so the division below never divides by zero. No plan or
            // Wi-Fi gives a full bar. Otherwise progress is a whole percentage: used 250 of limit
            // 1000 gives 25, and usage past the limit gives more than 100.
            if (0 == limit) {
                progressBar.setProgress(0);
            } else if (-1 == limit || NetworkType.WIFI == area) {
                progressBar.setProgress(100);
            } else {
                progressBar.setProgress((int) (100 * used / limit));
            }

            // Red applies whenever a plan's limit is exceeded, Wi-Fi included; the normal filter
            // is set otherwise because the drawable keeps the last filter it was given.
            if (-1 != limit && used > limit) {
                progressBar.getProgressDrawable().setColorFilter(RED_FILTER);
            } else {
                progressBar.getProgressDrawable().setColorFilter(NORMAL_FILTER);
            }
        }
    }

    /**
     * Holds the views of the single-area panel and routes the upgrade button either to a dialog or
     * to the settings screen.
     */
    final class ProviderSummaryHolder implements SummaryUpdater {
        View container;

        TextView planTitleText;
        TextView usedValueText;
        TextView limitValueText;

        View detailsView;
        TextView usageText;
        TextView remainingText;
        ProgressBar progressBar;
        TextView totalText;

        Button upgradeButton;

        public ProviderSummaryHolder(View view) {
            container = view.findViewById(AppResources.ViewIds.providerContainer);

            planTitleText = (TextView) view.findViewById(AppResources.ViewIds.planTitleText);
            usedValueText = (TextView) view.findViewById(AppResources.ViewIds.usedValueText);
            limitValueText = (TextView) view.findViewById(AppResources.ViewIds.limitValueText);

            detailsView = view.findViewById(AppResources.ViewIds.detailsView);
            usageText = (TextView) view.findViewById(AppResources.ViewIds.usageText);
            remainingText = (TextView) view.findViewById(AppResources.ViewIds.remainingText);
            progressBar = (ProgressBar) view.findViewById(AppResources.ViewIds.providerProgressBar);
            totalText = (TextView) view.findViewById(AppResources.ViewIds.totalText);

            upgradeButton = (Button) view.findViewById(AppResources.ViewIds.upgradeButton);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Only the home area can lead to the dialog; the decision is read from
                    // SettingsStore once and then served from AppDataManager's cache.
                    boolean showDialog = false;

                    if (NetworkType.HOME == AbstractMdmFragment.mArea) {
                        if (AppDataManager.hasCachedDecision()) {
                            showDialog = AppDataManager.getCachedDecision();

                        } else {
                            showDialog = SettingsStore.readDecision(AbstractMdmFragment.mResolver);
                            AppDataManager.cacheDecision(showDialog);
                        }
                    }

                    if (showDialog) {
                        getActivity().showDialog(75);

                    } else {
                        // Settings open with choice 1 and, when an area is set, its ordinal and
                        // the SETTINGS plan page; NO_HISTORY keeps the settings screen off the
                        // back stack.
                        Intent intent = new Intent(getActivity(), TabletSettingsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("_key_settings_choice", 1);
                        if (null != AbstractMdmFragment.mArea){
                            bundle.putInt("area", AbstractMdmFragment.mArea.ordinal());
                            bundle.putInt("plan_page", NetworkTypes.PlanPage.SETTINGS.ordinal());
                        }

                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }

        @Override
        public final void update(final SummaryData model) {
            // The bottom title combines the period bounds and the mobile and roaming plans into
            // providerSummaryFormat, upper-cased.
            final String planSummary = DataFormatter.formatPlanSummary(mResources,
                    model.periodStart, model.periodEnd, AbstractMdmFragment.mMobilePlan, AbstractMdmFragment.mRoamingPlan);
            final String format = mResources.getString(AppResources.StringIds.providerSummaryFormat);
            final String title = String.format(format, planSummary);
            providerTitleBottom.setText(title.toUpperCase());

            // Same used and limit rules as the area panel, applied to the selected area.
            final long used = model.getAreaData(model.area).used + model.getAreaData(model.area).typed;
            long limit = -1;
            if (null != model.getAreaData(model.area).plan) {
                limit = model.getAreaData(model.area).limit;
            }

            if (-1 != limit && NetworkType.WIFI != model.area){
                remainingText.setText(formatData(leftPattern, limit - used));
            } else {
                remainingText.setText(AppResources.StringIds.notAvailable);
            }

            // A bare %s pattern shows only the amount, unless the amount is negative, in which
            // case formatData switches to the over-limit pattern.
            usageText.setText(formatData("%s", used));
            if (0 == limit){
                progressBar.setProgress(0);
            } else if (-1 == limit || NetworkType.WIFI == model.area) {
                progressBar.setProgress(100);
            } else {
                progressBar.setProgress((int) (100 * used / limit));
            }

            // model.area is not null here because the dispatcher sends models without an area to
            // the area panel.
            switch (model.area) {
            case HOME:
                planTitleText.setText(AppResources.StringIds.homeLabel);
                planTitleText.setTextColor(mResources.getColor(AppResources.ColorIds.homeColor));
                usedValueText.setTextColor(mResources.getColor(AppResources.ColorIds.homeColor));
                break;

            case ROAMING:
                planTitleText.setText(AppResources.StringIds.roamingLabel);
                planTitleText.setTextColor(mResources.getColor(AppResources.ColorIds.roamingColor));
                usedValueText.setTextColor(mResources.getColor(AppResources.ColorIds.roamingColor));
                break;

            case WIFI:
                planTitleText.setText(AppResources.StringIds.wifiLabel);
                planTitleText.setTextColor(mResources.getColor(AppResources.ColorIds.wifiColor));
                usedValueText.setTextColor(mResources.getColor(AppResources.ColorIds.wifiColor));
                break;
            }

            usedValueText.setText(DataFormatter.format(container.getContext(), used));
            // The limit label reads model.getLimit rather than the local limit, which is -1
            // whenever there is no plan.
            limitValueText.setText(DataFormatter.format(container.getContext(), model.getLimit(model.area)));

            if (-1 != limit && used > limit) {
                usageText.setTextColor(Color.RED);
                progressBar.getProgressDrawable().setColorFilter(RED_FILTER);

            } else {
                usageText.setTextColor(Color.YELLOW);
                progressBar.getProgressDrawable().setColorFilter(NORMAL_FILTER);
            }

            totalText.setText(format(model.getCount(model.area)));

            final Plan currentPlan = model.getPlan(model.area);
            final NetworkType area = model.area;
            // Without a plan, home and roaming replace the details with the upgrade button; Wi-Fi
            // keeps its details whether or not it has a plan.
            if (currentPlan == null && area != NetworkTypes.NetworkType.WIFI) {
                detailsView.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.VISIBLE);
            } else {
                detailsView.setVisibility(View.VISIBLE);
                upgradeButton.setVisibility(View.GONE);
            }

            // Brings the provider panel to the front after filling it.
            updateTop(container);
        }
    }

    /**
     * Both holders are built up front over the same view, so switching panels needs no further
     * view lookups.
     */
    final class SummaryDispatcher implements SummaryUpdater {
        final SummaryUpdater areaUpdater;
        final SummaryUpdater providerUpdater;

        public SummaryDispatcher(final View view) {
            areaUpdater = new AreaSummaryHolder(view);
            providerUpdater = new ProviderSummaryHolder(view);
        }

        // Without a selected area all areas are shown, otherwise the provider view
        @Override
        public final void update(final SummaryData model) {
            if (null == model.area) {
                areaUpdater.update(model);
            } else {
                providerUpdater.update(model);
            }
        }
    }
}
