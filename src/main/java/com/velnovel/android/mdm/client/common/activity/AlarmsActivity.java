/*
 * Shows and edits the three legacy custom alarms (plan lower, plan upper and daily) for one plan
 * mode in an AlarmsFragment. The mode comes from saved state or the "PlanType" extra, defaults to
 * Mobile, and picks the action bar title once creation is done. reloadUsageData resolves the
 * active plan for that mode and fetches each rule by its alarm name. It then hands the rules to
 * the fragment's rows and makes the fragment visible. onItemSelected writes an edited rule back
 * through PersistentStoreManager, then stores a "0" preference under a key built from the mode and
 * the rule name.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.plan.view.ItemSelectionListener;
import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;
import app.dataplan.ui.AlarmsFragment;
import app.utils.ViewUtils;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.utils.AlarmRuleType;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import plans.Plan;
import plans.UsageRule;

import usage.model.UsageQuery;

public class AlarmsActivity extends UsageViewBaseActivity implements ItemSelectionListener {
    public Resources resources;
    public PlanModeTypeEnum planModeType;

    public AlarmsFragment alarmsFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_layout_toolbar);

        ViewUtils.setupToolbar(this);
        final TextView titleView = this.findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.PlansAndAlarms_Mobile_Header_CustomAlarms));

        // Switches off the inherited usage-view flags before the alarms fragment is shown, so this
        // screen carries only that fragment.
        usageFragmentEnabled = false;
        timelineEnabled = false;
        listEnabled = false;
        progressBarEnabled = false;
        showPerAppUsage = false;

        this.resources = getResources();
        // Saved state wins over the intent extras, so after recreation the mode written by
        // onSaveInstanceState is used rather than the launching intent's.
        final Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();

        if (bundle != null) {
            this.planModeType = (PlanModeTypeEnum) bundle.get("PlanType");
        } else {
            this.planModeType = PlanModeTypeEnum.Mobile;
        }

        this.alarmsFragment = new AlarmsFragment();
        showFragment(alarmsFragment);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has set planModeType, so the action bar title matches the mode read
        // from the bundle.
        switch (this.planModeType) {
            case Mobile:
                getSupportActionBar().setTitle(resources.getString(R.string.PlansAndAlarms_MobileAlarms));
                break;
            case Roaming:
                getSupportActionBar().setTitle(resources.getString(R.string.PlansAndAlarms_RoamingAlarms));
                break;
            case Wifi:
                getSupportActionBar().setTitle(resources.getString(R.string.PlansAndAlarms_WiFiAlarms));
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same "PlanType" key that onCreate reads back, so a recreated activity
        // keeps its mode.
        outState.putParcelable("PlanType", this.planModeType);
    }

    @Override
    public void reloadUsageData() {
        if (this.controller.syncCheckDatabaseConnection()) {
            // Mobile with VelraNex active uses the VelraNex config. Any other mode, or Mobile
            // without it, takes the first plan returned for the type, which requires that list to
            // be non-empty.
            final Plan activePlan = this.planModeType == PlanModeTypeEnum.Mobile && this.controller.syncGetIsVelraNexActive() ?
                    this.controller.syncFetchVelraNexConfigForPlanModeType(this.planModeType) :
                    this.controller.syncFetchPlanByType(this.planModeType).get(0);

            UsageRule alarm1Rule;
            UsageRule alarm2Rule;
            UsageRule dailyRule;

            // getIsShared decides both the fetch method and the cast. A shared plan is treated as
            // a VelraNexPlanConfig and a plain one as a PlanConfig.
            if (activePlan.getIsShared()) {
                alarm1Rule = this.controller.syncFetchVelraNexAlertRuleForVelraNexByName((VelraNexPlanConfig) activePlan, AlarmRuleType.getAlarmName(activePlan, AlarmRuleType.LEGACY_RULE_PLAN_LOWER));
                alarm2Rule = this.controller.syncFetchVelraNexAlertRuleForVelraNexByName((VelraNexPlanConfig) activePlan, AlarmRuleType.getAlarmName(activePlan, AlarmRuleType.LEGACY_RULE_PLAN_UPPER));
                dailyRule = this.controller.syncFetchVelraNexAlertRuleForVelraNexByName((VelraNexPlanConfig) activePlan, AlarmRuleType.getAlarmName(activePlan, AlarmRuleType.LEGACY_RULE_DAILY));
            } else {
                alarm1Rule = this.controller.syncFetchAlertRuleForPlanByName((PlanConfig) activePlan, AlarmRuleType.getAlarmName(activePlan, AlarmRuleType.LEGACY_RULE_PLAN_LOWER));
                alarm2Rule = this.controller.syncFetchAlertRuleForPlanByName((PlanConfig) activePlan, AlarmRuleType.getAlarmName(activePlan, AlarmRuleType.LEGACY_RULE_PLAN_UPPER));
                dailyRule = this.controller.syncFetchAlertRuleForPlanByName((PlanConfig) activePlan, AlarmRuleType.getAlarmName(activePlan, AlarmRuleType.LEGACY_RULE_DAILY));
            }

            // The rules are stored on the fragment before each is bound to its row. This relies on
            // the fragment's rows and rootView already existing.
            AlarmsFragment alarms = this.alarmsFragment;
            alarms.alarm1Rule = alarm1Rule;
            alarms.alarm2Rule = alarm2Rule;
            alarms.dailyRule = dailyRule;
            alarms.loadRow(alarm1Rule, alarms.alarm1Row);
            alarms.loadRow(alarms.alarm2Rule, alarms.alarm2Row);
            alarms.loadRow(alarms.dailyRule, alarms.dailyRow);
            alarms.rootView.setVisibility(View.VISIBLE);

            // Shared plans have no daily alarm
            if (alarms.alarm1Rule.getPlanConfig().getIsShared()) {
                alarms.dailyRow.setVisibility(View.GONE);
            }

        }
        // Clears the loading state whether or not the database check passed.
        setLoading(false);
    }

    @Override
    public UsageQuery buildRequestSnapshot() {
        return null;
    }

    @Override
    public void onItemSelected(UsageRule item) {
        // The toast appears only in a build with FLAG_DEBUGGABLE set. For an enabled rule it
        // reports the threshold as formatted by BinaryUnitType, otherwise it reports removal.
        if ((getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Toast.makeText(this, item.getEnabled() ? "Alarm has been saved with a threshold of " + BinaryUnitType.byteCountToString(this, item.getThreshold()) : "Alarm has been removed", Toast.LENGTH_SHORT).show();
        }

        // The rule's plan config decides the store call: shared rules go to
        // updateVelraNexAlertRule, plain ones to updateAlertRule.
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

        // The key is "<mode name>/<rule name>". For example, a Mobile rule named ruleName gives
        // "Mobile/ruleName", stored with the value "0" after the rule itself has been saved.
        this.controller.syncUpdatePreference(String.format("%s/%s", item.getPlanConfig().getPlanModeType().name(), item.getRuleName()), String.valueOf(0));
    }
}
