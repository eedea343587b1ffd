/*
 * Lists alarms per plan mode under Mobile, Wi-Fi and Roaming tabs, with a toolbar switch for
 * enabling alarms and a footer fragment for custom alarms. reloadUsageData groups all plans by
 * mode name into alarmListsByMode, each series collecting that mode's alert rules in mExtraPoints.
 * getItems returns the list for the mode chosen by getPlanMode. refreshAlarmList turns those rules
 * into checkbox rows ordered by SparseArray key, dims rows, footer and tabs when alarms are off,
 * and reselects the tab of the selected mode. setItemChecked writes a toggled rule straight to
 * PersistentStoreManager.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.plan.view.PlanController;
import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;
import app.phoenix.NavigationDrawer;
import app.dataplan.ui.AlarmsRowClickListener;
import app.dataplan.ui.AlarmsSimpleFragment;
import app.dataplan.ui.CheckboxClickListener;
import app.dataplan.ui.CustomAlarmsFragment;
import app.utils.RowViewFactory;
import app.utils.ViewUtils;

import com.google.android.material.tabs.TabLayout;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.view.IcomoonIcon;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.utils.AlarmRuleType;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import listeners.TabSelectionListener;
import listeners.ToggleClickListener;

import plans.Plan;
import plans.UsageRule;

import usage.model.UsagePointSeries;
import usage.model.UsageQuery;

public class AlarmsOnlyActivity extends UsageViewBaseActivity implements PlanController {
    /**
     * Null until isSelectionEnabled first reads the preference, then cached. refreshAlarmList
     * unboxes it, so that read must have happened first.
     */
    public Boolean alertsEnabled;

    public AlarmsSimpleFragment alarmListFragment;
    public CustomAlarmsFragment footerFragment;

    public SwitchCompat toggleSwitch;
    public TabLayout tabLayout;

    /**
     * Null until getPlanMode picks a default. Tab lookups compare tab tags against it by identity,
     * which works because the tags are enum constants.
     */
    public PlanModeTypeEnum selectedMode;
    /**
     * Keyed by PlanModeTypeEnum.name(), e.g. "Mobile". Created lazily by getAlarmListsByMode and
     * rebuilt on each reload.
     */
    public HashMap alarmListsByMode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer);

        View view = this.getLayoutInflater().inflate(R.layout.phone_layout_list_view, null);
        ViewGroup containerView = findViewById(R.id.content_container);
        containerView.addView(view, 0);

        // The toolbar layout passed here supplies the toolbar_container, tab_container and
        // toggle_container views looked up below.
        NavigationDrawer navigationDrawer = new NavigationDrawer(this, R.string.Title_MyAlarms, R.layout.toolbar_with_tabs_and_switch);
        navigationDrawer.setDrawerEnabled(true);

        View toolbarContainerView = findViewById(R.id.toolbar_container);
        tabLayout = toolbarContainerView.findViewById(R.id.tab_container);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // addModeTab selects only the first tab it adds, so Mobile starts selected and the tabs
        // appear in this order.
        addModeTab(PlanModeTypeEnum.Mobile);
        addModeTab(PlanModeTypeEnum.Wifi);
        addModeTab(PlanModeTypeEnum.Roaming);

        // Registered after the tabs exist, so the initial selection of the first tab is not
        // reported to the listener.
        TabSelectionListener tabSelectionListener = new TabSelectionListener(this);
        tabLayout.addOnTabSelectedListener(tabSelectionListener);

        ViewGroup toggleContainer = toolbarContainerView.findViewById(R.id.toggle_container);
        TextView toggleTitle = toggleContainer.findViewById(R.id.toggle_title);
        toggleSwitch = toggleContainer.findViewById(R.id.toggle);
        toggleTitle.setText(getString(R.string.AlarmsScreen_ButtonTitle_EnableAlarms));
        toggleContainer.setOnClickListener(new ToggleClickListener(this));

        alarmListFragment = new AlarmsSimpleFragment();
        footerFragment = new CustomAlarmsFragment();

        // The list fragment is shown before the footer fragment.
        showFragment(alarmListFragment);
        showFragment(footerFragment);
    }

    @Override
    public void onDestroy() {
        // Tab listeners are dropped only when the activity is really finishing, not when it is
        // destroyed for recreation.
        if (isFinishing()) {
            tabLayout.clearOnTabSelectedListeners();
        }

        super.onDestroy();
    }

    @Override
    public boolean isSelectionEnabled() {
        // The preference is read once, with "true" as the default. parseBoolean gives false for
        // any stored value other than a case-insensitive "true".
        if (this.alertsEnabled == null) {
            this.alertsEnabled = Boolean.parseBoolean(this.controller.syncFetchPreference("alerts_enabled", String.valueOf(true)));
        }
        return this.alertsEnabled;
    }

    @Override
    public PlanModeTypeEnum getPlanMode() {
        PlanModeTypeEnum planModeType = this.selectedMode;
        // Default order is Mobile, then Roaming, then Wifi. For example, an unconfigured Mobile
        // plan with a configured Roaming plan yields Roaming. The Mobile plan checked is the
        // VelraNex config when that feature is active. Once set, selectedMode is returned
        // unchanged until something else replaces it.
        if (planModeType == null) {
            Plan roamingPlan = this.controller.syncFetchPlanByType(PlanModeTypeEnum.Roaming).get(0);
            Plan mobilePlan = this.controller.syncGetIsVelraNexActive() ?
                    this.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile) :
                    this.controller.syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);

            if (mobilePlan.getIsConfigured()) {
                this.selectedMode = PlanModeTypeEnum.Mobile;
            } else if (roamingPlan.getIsConfigured()) {
                this.selectedMode = PlanModeTypeEnum.Roaming;
            } else {
                this.selectedMode = PlanModeTypeEnum.Wifi;
            }
        }
        return this.selectedMode;
    }

    public void addModeTab(PlanModeTypeEnum modeType) {
        TabLayout.Tab tab = tabLayout.newTab();
        // Inflated against the tab layout without attaching, so the tab view gets the layout's
        // parameters but is placed by setCustomView.
        ViewGroup customTabView = (ViewGroup) getLayoutInflater().inflate(R.layout.tab_icon_with_text, this.tabLayout, false);
        IcomoonIcon icon = customTabView.findViewById(R.id.tab_icon);
        icon.setText(ViewUtils.getPlanModeIcon(AlarmsOnlyActivity.this, modeType, false));

        tab.setText(ViewUtils.getPlanModeTitle(AlarmsOnlyActivity.this, modeType, false, false));
        tab.setCustomView(customTabView);
        tab.setTag(modeType);
        // The second argument is true only while the layout has no tabs, so only the first tab
        // added is selected.
        tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
    }

    @Override
    public void setItemChecked(final UsageRule item, final boolean checked) {
        // The rule is changed in memory first, then persisted. getIsShared on its plan config
        // picks updateVelraNexAlertRule for shared rules and updateAlertRule for the rest.
        item.setEnabled(checked);

        if (item.getPlanConfig().getIsShared()) {
            VelraNexAlertRule rule = (VelraNexAlertRule) item;
            Logger.d("PhoenixController", "--> syncUpdateVelraNexAlertRuleForVelraNex");
            PersistentStoreManager storeManager = PersistentStoreManager.getInstance();
            if (rule.getPlanConfig().getIsShared()) {
                storeManager.updateVelraNexAlertRule(rule);
            } else {
                storeManager.updateAlertRule((AlertRule) (Object) rule);
            }
        } else {
            AlertRule rule = (AlertRule) item;
            PersistentStoreManager storeManager = PersistentStoreManager.getInstance();
            if (rule.getPlanConfig().getIsShared()) {
                storeManager.updateVelraNexAlertRule((VelraNexAlertRule) (Object) rule);
            } else {
                storeManager.updateAlertRule(rule);
            }
        }
    }

    public Map<String, UsagePointSeries> getAlarmListsByMode() {
        if (this.alarmListsByMode == null) {
            this.alarmListsByMode = new HashMap();
        }

        return this.alarmListsByMode;
    }

    @Override
    public void reloadUsageData() {
        // Without a database connection, loading ends and alarmListsByMode keeps its previous
        // contents.
        if (!controller.syncCheckDatabaseConnection()) {
            setLoading(false);
            refreshIfEmpty();
            return;
        }

        // Loads the cached preference and the selected mode
        isSelectionEnabled();
        getPlanMode();

        // Emptied so each reload rebuilds every mode's series from the current plans and rules.
        getAlarmListsByMode().clear();

        ArrayList allPlans = new ArrayList();

        // With VelraNex active, every Mobile plan is replaced by the same VelraNex config. Several
        // Mobile plans therefore add that one config more than once.
        for (PlanConfig plan : this.controller.syncFetchAllPlans()) {
            if (plan.getPlanModeType() == PlanModeTypeEnum.Mobile) {
                allPlans.add(this.controller.syncGetIsVelraNexActive() ?
                        this.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile) :
                        plan);
            } else {
                allPlans.add(plan);
            }
        }

        for (Plan plan : (ArrayList<Plan>) allPlans) {
            UsagePointSeries alarmsInstancesForMode = null;

            if (plan != null) {
                // The first plan of a mode creates its series. Later plans of the same mode join
                // the series' points unless an equal one is already there, which keeps a repeated
                // VelraNex config from being listed twice.
                String mode = plan.getPlanModeType().name();
                alarmsInstancesForMode = getAlarmListsByMode().get(mode);

                if (alarmsInstancesForMode == null) {
                    alarmsInstancesForMode = new UsagePointSeries(plan);
                    getAlarmListsByMode().put(mode, alarmsInstancesForMode);
                } else if (!alarmsInstancesForMode.getPoints().contains(plan)) {
                    alarmsInstancesForMode.getPoints().add(plan);
                }
            }

            List rules;
            // Shared plans fetch their rules through the facade directly. If that call throws, the
            // failure is logged and an empty list is used, so the reload still finishes.
            if (plan.getIsShared()) {
                VelraNexPlanConfig velraNex = (VelraNexPlanConfig) plan;
                Logger.d("PhoenixController", "--> syncFetchVelraNexAlertRulesForVelraNex");
                try {
                    rules = this.controller.facade.getVelraNexAlertRules(velraNex);
                } catch (Exception e) {
                    Logger.d("PhoenixController", "Failed to communicate with service");
                    rules = new ArrayList();
                } finally {
                    Logger.d("PhoenixController", "<-- syncFetchVelraNexAlertRulesForVelraNex()");
                }
            } else {
                rules = this.controller.syncFetchAlertRulesForPlan((PlanConfig) plan);
            }

            // Rules go into the mode's mExtraPoints in fetch order. A rule equal to one already
            // listed is skipped, so rules of a config added twice are not duplicated.
            for (UsageRule rule : (List<UsageRule>) rules) {
                boolean alreadyPresent = false;

                if (rule != null) {
                    if (alarmsInstancesForMode.mExtraPoints == null) {
                        alarmsInstancesForMode.mExtraPoints = new ArrayList();
                    }
                    alreadyPresent = alarmsInstancesForMode.mExtraPoints.contains(rule);
                }

                if (!alreadyPresent) {
                    if (alarmsInstancesForMode.mExtraPoints == null) {
                        alarmsInstancesForMode.mExtraPoints = new ArrayList();
                    }

                    alarmsInstancesForMode.mExtraPoints.add(rule);
                }
            }

        }

        // Runs only after every plan's rules are collected, so getItems sees complete lists for
        // each mode.
        setLoading(false);
        refreshIfEmpty();
    }

    @Override
    public void refreshUsageSeries() {
        super.refreshUsageSeries();
        refreshAlarmList();
    }

    public void refreshAlarmList() {
        AlarmsSimpleFragment listFragment = this.alarmListFragment;
        boolean enabled = listFragment.listener.isSelectionEnabled();
        // Custom alarms are placed after the automatic ones, except on Wi-Fi
        int pos = (listFragment.listener.getPlanMode() == PlanModeTypeEnum.Wifi) ? 0 : 6;
        // cachedViews is a SparseArray, so rows come out sorted by key rather than by rule order.
        // It is cleared so each refresh starts with no rows.
        SparseArray<View> views = listFragment.cachedViews;
        views.clear();
        Iterator<UsageRule> rules = listFragment.listener.getItems().iterator();
        int customCount = 0;
        while (rules.hasNext()) {
            UsageRule rule = rules.next();
            AlarmRuleType alarmRuleType = AlarmRuleType.fromAlarmName(rule.getRuleName());
            // Starts at 1, a value that survives only for AUTOMATIC_RULE_PLAN_THRESHOLD, which
            // sets no key of its own.
            int rowKey = 1;
            String title;
            switch (alarmRuleType) {
                case LEGACY_RULE_DAILY:
                case LEGACY_RULE_PLAN_LOWER:
                case LEGACY_RULE_PLAN_UPPER:
                    long threshold = rule.getThresholdAsByteCount();
                    // A legacy rule without a positive threshold falls through to default and gets
                    // no row. customCount counts only the custom rows that are shown.
                    if (threshold > 0) {
                        // Shown custom rules get consecutive keys from pos. On Mobile the first
                        // gets 6 and the second 7; on Wi-Fi they get 0 and 1.
                        rowKey = pos + customCount;
                        title = String.format(alarmRuleType == AlarmRuleType.LEGACY_RULE_DAILY ? listFragment.resources.getString(R.string.AlarmsScreen_Title_CustomDailyAlert) : listFragment.resources.getString(R.string.AlarmsScreen_Title_CustomCycleAlert), BinaryUnitType.byteCountToString(listFragment.activity, threshold));
                        customCount++;
                        break;
                    }
                // A null title means the rule gets no row below.
                default:
                    rowKey = 0;
                    title = null;
                    break;
                case AUTOMATIC_RULE_PLAN:
                    title = listFragment.resources.getString(R.string.AlarmsScreen_Title_PlanLimitReached);
                    rowKey = 0;
                    break;
                case AUTOMATIC_RULE_PLAN_THRESHOLD:
                    title = listFragment.resources.getString(R.string.AlarmsScreen_Title_90PercentOfLimit);
                    break;
                case AUTOMATIC_RULE_DAILY:
                    title = listFragment.resources.getString(R.string.AlarmsScreen_Title_DailyBudgetReached);
                    rowKey = 2;
                    break;
                case AUTOMATIC_RULE_PLAN_FORECAST:
                    title = listFragment.resources.getString(R.string.AlarmsScreen_Title_ForecastUsageWarning);
                    rowKey = 3;
                    break;
                case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                    title = listFragment.resources.getString(R.string.Alarm_Title_LotsOfDataLeft);
                    rowKey = 4;
                    break;
                case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                    title = listFragment.resources.getString(R.string.AlarmsScreen_Title_BillCycleSummary);
                    rowKey = 5;
                    break;
            }
            // Only rules with a non-empty title get a row. put replaces any earlier row with the
            // same key, so when two rules map to one key only the later one is shown.
            if (!TextUtils.isEmpty(title)) {
                View view = RowViewFactory.inflateRow(title, null, R.layout.row_checkbox, listFragment.inflater);
                CheckBox checkbox = view.findViewById(R.id.checkbox);
                checkbox.setChecked(rule.getEnabled());
                checkbox.setEnabled(enabled);
                // The rule is kept as the row's tag for use by the click listener.
                view.setTag(rule);
                // Disabled rows are drawn at quarter opacity and cannot be clicked.
                view.setAlpha(enabled ? 1.0f : 0.25f);
                view.setEnabled(enabled);
                views.put(rowKey, view);
            }
        }
        // Rows are re-added in ascending key order, replacing whatever the fragment's root held
        // before.
        listFragment.root.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            listFragment.root.addView(views.valueAt(i));
        }
        // Listeners are cleared first and set again only when selection is enabled, so rows of a
        // disabled list have no click handler.
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).setOnClickListener(null);
        }
        if (enabled) {
            CheckboxClickListener listener = new CheckboxClickListener(listFragment);
            for (int i = 0; i < views.size(); i++) {
                views.valueAt(i).setOnClickListener(listener);
            }
        }
        // The footer's custom-alarm row follows the same enabled, opacity and listener rule as the
        // list rows.
        CustomAlarmsFragment footer = this.footerFragment;
        boolean customEnabled = footer.listener.isSelectionEnabled();
        footer.customAlarmRow.setEnabled(customEnabled);
        footer.customAlarmRow.setAlpha(customEnabled ? 1.0f : 0.25f);
        footer.customAlarmRow.setOnClickListener(null);
        if (customEnabled) {
            footer.customAlarmRow.setOnClickListener(new AlarmsRowClickListener(footer));
        }
        // alertsEnabled is unboxed here and must already have been loaded by isSelectionEnabled.
        this.toggleSwitch.setChecked(this.alertsEnabled);
        boolean tabsEnabled = this.alertsEnabled;
        this.tabLayout.setAlpha(tabsEnabled ? 1.0f : 0.5f);
        // The TabLayout's first child is taken as the strip holding the tab views. Each tab view
        // is enabled or disabled to match the alarms switch.
        LinearLayout tabStrip = (LinearLayout) this.tabLayout.getChildAt(0);
        if (tabStrip != null) {
            tabStrip.setEnabled(tabsEnabled);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setEnabled(tabsEnabled);
            }
        }
        // If the selected tab already carries the current mode, the method stops here. Otherwise
        // the tab tagged with selectedMode is selected, falling back to index 0 when no tag
        // matches.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        if (selectedTab != null) {
            Object tabMode = selectedTab.getTag();
            if (tabMode == getPlanMode()) {
                return;
            }

            PlanModeTypeEnum planMode = this.selectedMode;
            int tabCount = tabLayout.getTabCount();

            int idx = 0;
            for (int index = 0; index < tabCount; index++) {
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                if (tab != null && tab.getTag() == planMode) {
                    idx = index;
                    break;
                }
            }

            TabLayout.Tab tab = tabLayout.getTabAt(idx);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    public void refresh() {
        // Passes the current mode and the VelraNex flag to startAlarmsActivity.
        startAlarmsActivity(getPlanMode(), this.controller.syncGetIsVelraNexActive());
    }

    @Override
    public UsageQuery buildRequestSnapshot() {
        return null;
    }

    @Override
    public boolean isNotAlarmsScreen() {
        return false;
    }

    @Override
    public List<UsageRule> getItems() {
        // Expects a series for the current mode in the map, which reloadUsageData creates only
        // when a plan of that mode exists.
        UsagePointSeries series = getAlarmListsByMode().get(getPlanMode().name());

        // Creating the list on the series itself means callers get the same list object that
        // reloadUsageData fills.
        if (series.mExtraPoints == null) {
            series.mExtraPoints = new ArrayList();
        }

        return series.mExtraPoints;
    }

    @Override
    public void onDialogDismissed(AppDialog dialog) {
        super.onDialogDismissed(dialog);

        // After any dialog closes, the tab tagged with selectedMode is selected again. If
        // selectedMode is null or matches no tag, index 0 (Mobile) is used.
        TabLayout tabLayout = this.tabLayout;
        PlanModeTypeEnum planModeType = this.selectedMode;

        int tabIndex = 0;
        int tabCount = tabLayout.getTabCount();

        for (int index = 0; index < tabCount; index++) {
           TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null && tab.getTag() == planModeType) {
                tabIndex = index;
                break;
            }
        }

        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        if (tab != null) {
            tab.select();
        }
    }
}
