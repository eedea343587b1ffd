/*
 * Lets the user mark installed apps as zero-rated for one plan, storing each choice as a
 * ZeroRatedAppRule. reloadUsageData snapshots the installed apps from the package monitor into
 * sorted rows with no rule, then attaches the plan's stored rules by app id; the fragment reads
 * the rows through getRows. Tapping a row calls bindCheckBox: a row without a rule gets a new rule
 * saved at once. A row that has a rule parks it in pendingRule and pendingBox and asks for
 * confirmation. The reset dialog's negative button deletes the parked rule, and any dismissal of
 * that dialog clears the pending pair. After each successful store change the rules are fetched
 * again and reapplied to the rows.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.ui.planner.CheckableAppAdapter;
import app.dataplan.ui.CheckBoxItemClickListener;
import app.dataplan.ui.ZeroRatedAppsFragment;
import app.context2.ServiceLocator;
import app.hibernation.Logger;
import usage.model.ZeroRatedAppEntry;
import events.MonitorType;
import app.installed.InstalledPackageMonitor;
import app.db.upgrade.PersistentStoreManager;
import app.utils.ViewUtils;
import app.plan.view.CheckBoxRowsView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ZeroRatedAppRule;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This UI class provides access to the edit view of the zero-rated apps in a plan.
 */
public class ZeroRateAppActivity extends UsageViewBaseActivity implements CheckBoxRowsView {

    /**
     * Check box of the row awaiting confirmation to drop its rule; set together with pendingRule
     * in bindCheckBox and cleared when the reset dialog is dismissed.
     */
    public CheckBox pendingBox = null;

    /**
     * Rule that the reset dialog's negative button deletes.
     */
    public ZeroRatedAppRule pendingRule = null;

    /**
     * One entry per installed app, in sorted order; each entry's zeroRatedRule is null unless the
     * plan has a rule for that app.
     */
    public ArrayList<ZeroRatedAppEntry> appRuleItems;

    public ZeroRatedAppsFragment appsFragment;

    /**
     * Cached plan, filled on first use by getPlanConfig.
     */
    public PlanConfig planConfig;

    /**
     * Initialize the plan configuration object associated with this activity (if necessary)
     * 
     * @return the plan configuration object
     */
    public final PlanConfig getPlanConfig() {

        // Fetched once from the ARG_PLAN_MODE_TYPE extra, taking the first plan of that type, so
        // the intent must carry the extra and at least one such plan must exist.
        if (planConfig == null) {
            PlanModeTypeEnum planModeType = getIntent().getExtras().getParcelable("ARG_PLAN_MODE_TYPE");
            planConfig = controller.syncFetchPlanByType(planModeType).get(0);
        }
        return planConfig;
    }

    @Override
    public final void reloadUsageData() {
        // When the database check fails the rows stay as they were and only the loading state and
        // refresh below run.
        if (controller.syncCheckDatabaseConnection()) {
            Logger.d("PhoenixController", "--> syncFetchAllAppVersions");
            // The monitor is created once and cached by the service locator.
            InstalledPackageMonitor monitor = (InstalledPackageMonitor) ServiceLocator.getInstance()
                    .getOrCreateMonitor(MonitorType.InstalledPackageMonitor);

            // Snapshot the installed app versions while holding the monitor
            ArrayList<AppVersion> versions;
            // Copying while holding the monitor's lock keeps other code that synchronizes on the
            // same monitor from changing the map mid-copy; sorting and row building happen after
            // the lock is released.
            synchronized (monitor) {
                versions = new ArrayList<AppVersion>();
                SparseArray<AppVersion> installed = monitor.getAppVersionsByUid();
                for (int i = 0; i < installed.size(); i++)
                    versions.add(installed.valueAt(i));
            }

            ArrayList<ZeroRatedAppEntry> items = new ArrayList<ZeroRatedAppEntry>();
            // AppVersion's natural order sets the row order of the list.
            Collections.sort(versions);
            for (AppVersion ver : versions)
            {
                ZeroRatedAppEntry entry = new ZeroRatedAppEntry();
                entry.appVersion = ver;
                // Rules are attached afterwards by applyZeroRatedRules, which walks appRuleItems,
                // so the field is assigned before that call.
                entry.zeroRatedRule = null;
                items.add(entry);
            }
            appRuleItems = items;

            // Apply the rules for the active plan config
            applyZeroRatedRules(controller.syncFetchZeroRatedAppRulesForPlanConfig(getPlanConfig()));
        }

        // Runs whether or not the database was reachable.
        setLoading(false);
        refreshIfEmpty();
    }

    /**
     * Apply the supplied list of {@link ZeroRatedAppRule}s to the {@link ZeroRatedAppEntry} items
     * 
     * @param inAppRules
     *            a set of app rules to match to their respective app list row items
     */
    public final void applyZeroRatedRules(List<ZeroRatedAppRule> inAppRules) {
        // Create a map of application ids->rules
        SparseArray<ZeroRatedAppRule> appRules = new SparseArray<ZeroRatedAppRule>();
        // Keyed by app id, so if two rules name the same app the later one wins. Rows whose app
        // has no rule get null from get; with rules for apps 5 and 9, only those two rows end up
        // with a rule.
        for (ZeroRatedAppRule rule : inAppRules)
            appRules.put(rule.getApp().getId(), rule);

        // Apply the rules to the corresponding row items for the apps
        for (ZeroRatedAppEntry item : appRuleItems)
            item.zeroRatedRule = appRules.get(item.appVersion.getApp().getId());
    }

    /**
     * Sets the box first, then inserts, updates or deletes the rule. Checked with id 0 inserts,
     * checked with any other id updates, and unchecked deletes. A DAO call counts as successful
     * only when it reports exactly one row. After a call that did not throw, the store's rule map
     * for the rule's plan is refreshed. A SQLException is only logged and leaves result false, so
     * the rows are not refetched while the box keeps the state set here.
     */
    public final void syncZeroRatedAppRule(ZeroRatedAppRule inRule, boolean checked, final CheckBox inCheckBox) {

        // Update the UI to reflect the user's desired state
        inCheckBox.setChecked(checked);

        // Persist the check event: create or update the rule when checked, delete it otherwise
        Logger.d("PhoenixController", "--> syncUpdateZeroRatedAppRule");
        boolean result = false;
        if (checked) {
            // An id of 0 means the rule has no stored row yet.
            if (inRule.getId() == 0) {
                PersistentStoreManager store = PersistentStoreManager.getInstance();
                try {
                    PlanConfig ruleConfig = inRule.getPlanConfig();
                    result = store.helper.getZeroRatedAppRuleDao().create(inRule) == 1;
                    store.refreshZeroRatedAppRulesMap(ruleConfig);
                    Logger.d("PersistentStoreManager",
                            Logger.format("<--> createZeroRatedApp(%s)", inRule.getApp()));
                } catch (SQLException e) {
                    Logger.e("PersistentStoreManager",
                            Logger.format("<--> createZeroRatedApp(error [%s])", e.getMessage()));
                }
            } else {
                PersistentStoreManager store = PersistentStoreManager.getInstance();
                try {
                    PlanConfig ruleConfig = inRule.getPlanConfig();
                    result = store.helper.getZeroRatedAppRuleDao().update(inRule) == 1;
                    store.refreshZeroRatedAppRulesMap(ruleConfig);
                    Logger.d("PersistentStoreManager",
                            Logger.format("<--> updateZeroRatedApp(%s)", inRule.getApp()));
                } catch (SQLException e) {
                    Logger.e("PersistentStoreManager",
                            Logger.format("<--> updateZeroRatedApp(error [%s])", e.getMessage()));
                }
            }
        } else {
            PersistentStoreManager store = PersistentStoreManager.getInstance();
            try {
                PlanConfig ruleConfig = inRule.getPlanConfig();
                // Reached from the reset dialog's negative button through onDialogNegative.
                result = store.helper.getZeroRatedAppRuleDao().delete(inRule) == 1;
                store.refreshZeroRatedAppRulesMap(ruleConfig);
                Logger.d("PersistentStoreManager",
                        Logger.format("<--> deleteZeroRatedApp(%s)", inRule.getApp()));
            } catch (SQLException e) {
                Logger.e("PersistentStoreManager",
                        Logger.format("<--> deleteZeroRatedApp(%s, error [%s])", inRule.getApp(), e.getMessage()));
            }
        }

        // Refetching replaces the rule on every row, so the rows match what the store now holds.
        if (result) 
            // Reflect any changes to the list
            applyZeroRatedRules(controller.syncFetchZeroRatedAppRulesForPlanConfig(getPlanConfig()));
    }

    @Override
    public final void onDialogNegative(AppDialog inDialogInstance) {
        super.onDialogNegative(inDialogInstance);

        // Only the reset dialog's negative button deletes the pending rule; other dialogs and
        // buttons leave it alone.
        if (inDialogInstance.getDialogType() == DialogType.ResetZeroRatedAppsDialog)
            syncZeroRatedAppRule(pendingRule, false, pendingBox);
    }

    @Override
    public final void onDialogDismissed(AppDialog inDialogInstance) {
        super.onDialogDismissed(inDialogInstance);

        // Clearing on dismissal keeps a later reset dialog from acting on an old row.
        if (inDialogInstance.getDialogType() == DialogType.ResetZeroRatedAppsDialog) {
            pendingBox = null;
            pendingRule = null;
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Leaves the entering screen unanimated while this one slides out downward.
        overridePendingTransition(
                R.anim.none,
                R.anim.slide_out_bottom);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_layout_toolbar);
        ViewUtils.setupToolbar(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.SetZeroRatedApps));

        // The fragment is kept in appsFragment so refreshUsageSeries can reach its list view.
        showFragment(appsFragment = new ZeroRatedAppsFragment());
    }

    @Override
    public final void bindCheckBox(
            int inPosition,
            final CheckBox inCheckBox) {

        // inPosition indexes appRuleItems directly, so the fragment's rows must be this same list
        // in the same order.
        ZeroRatedAppEntry item = appRuleItems.get(inPosition);
        ZeroRatedAppRule appRule = item.zeroRatedRule;

        // If there is no rule implies the user hasn't checked this to be zero
        // rated
        if (appRule == null) {
            // Create a zero rated app rule for the corresponding app
            appRule = new ZeroRatedAppRule();
            // The new rule is tied to the row's app and this plan and has id 0, so
            // syncZeroRatedAppRule inserts it.
            appRule.setApp(item.appVersion.getApp());
            appRule.setPlanConfig(getPlanConfig());

            // Update this page/config rule set
            syncZeroRatedAppRule(appRule, true, inCheckBox);
        }

        // Otherwise, we are unchecking so warn the user first!
        else {
            // Unchecking waits for the dialog, and the box is not changed here; it is unchecked
            // only when the negative button deletes the rule.
            this.pendingRule = appRule;
            this.pendingBox = inCheckBox;
            enqueueDialog(AppDialog.newInstance(DialogType.ResetZeroRatedAppsDialog, null), false);
        }
    }

    @Override
    public final void refreshUsageSeries() {
        // A new adapter is built on each call from the rows the fragment's listener supplies, and
        // row clicks are routed through CheckBoxItemClickListener.
        ZeroRatedAppsFragment fragment = this.appsFragment;
        List<ZeroRatedAppEntry> rows = fragment.listener.getRows();
        BaseAdapter adapter = new CheckableAppAdapter(fragment.getActivity(), rows);
        fragment.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        fragment.listView.setOnItemClickListener(new CheckBoxItemClickListener(fragment));
        fragment.listView.setVisibility(View.VISIBLE);
    }

    @Override
    public final List<ZeroRatedAppEntry> getRows() {
        return appRuleItems;
    }

    @Override
    public final boolean isNotAlarmsScreen() {
        return false;
    }
}
