/*
 * Shows a toolbar screen that hosts a DataRolloverFragment and serves as the CheckableItem behind
 * its rollover switch. The checked state lives in a PlanConfig that is loaded lazily from the
 * controller, using the plan mode type passed in the launching intent. setChecked writes the state
 * back through PersistentStoreManager, and refreshUsageSeries copies it into the fragment's
 * checkbox.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.db.upgrade.PersistentStoreManager;
import app.dataplan.ui.DataRolloverFragment;
import app.hibernation.Logger;
import app.plan.view.CheckableItem;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import app.utils.ViewUtils;

public class DataRolloverActivity extends UsageViewBaseActivity implements CheckableItem {

    public DataRolloverFragment rolloverPresenter;
    public PlanConfig planConfig;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Custom animation on back press
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    @Override
    public final boolean isNotAlarmsScreen() {
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_layout_toolbar);
        ViewUtils.setupToolbar(this);
        TextView title = (TextView)findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.DataRollover_Title));
        // The fragment is kept in rolloverPresenter so that refreshUsageSeries can reach its
        // checkbox later.
        rolloverPresenter = new DataRolloverFragment();
        showFragment(rolloverPresenter);
    }

    /**
     * Loads the config once and then reuses it. The first call reads ARG_PLAN_MODE_TYPE from the
     * intent extras and keeps the first plan the controller returns for that type; get(0) throws
     * if the list is empty.
     */
    public final PlanConfig getPlanConfig() {
        if (planConfig == null) {
            PlanModeTypeEnum planModeType = getIntent().getExtras().getParcelable("ARG_PLAN_MODE_TYPE");
            planConfig = controller.syncFetchPlanByType(planModeType).get(0);
        }
        return planConfig;
    }

    @Override
    public final boolean isChecked() {
        return getPlanConfig().getIsRollover();
    }

    @Override
    public final void setChecked(boolean newValue) {
        // Changes the cached config and then persists that same instance, so isChecked reports the
        // new value at once.
        getPlanConfig().setIsRollover(newValue);
        PlanConfig config = getPlanConfig();
        Logger.debug("PhoenixController", "--> syncUpdatePlan");
        PersistentStoreManager.getInstance().updatePlanConfig(config);
    }

    @Override
    public final void reloadUsageData() {
        // Clears the loading state before refreshIfEmpty runs.
        setLoading(false);
        refreshIfEmpty();
    }

    /**
     * Relies on onCreate having created rolloverPresenter first. The checkbox is set from whatever
     * the fragment's host reports as checked.
     */
    @Override
    public final void refreshUsageSeries() {
        // refresh checkbox
        rolloverPresenter.enableCheckBox.setChecked(rolloverPresenter.host.isChecked());
    }
}
