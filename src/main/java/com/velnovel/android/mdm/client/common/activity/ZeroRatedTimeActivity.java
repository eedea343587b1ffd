/*
 * Edits the zero-rated time slots of one plan. reloadUsageData loads the plan's slots into
 * timeSlots. On its first call only, refreshUsageSeries turns them into ZeroRatedSchedule rows for
 * the fragment's recycler view and wires the delete and add controls. saveZeroRatedTimeSlot and
 * deleteZeroRatedTimeSlot write through the store or controller and reload timeSlots on success.
 * Back and the toolbar home button ask the fragment's adapter to commit new slots. When the edit
 * controls are showing, back only hides them and stays on this screen.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.planner.ZeroRatedTimeAdapter;
import app.dataplan.ui.AddTimeSlotClickListener;
import app.dataplan.ui.EditModeClickListener;
import app.dataplan.ui.ZeroRatedTimeFragment;
import app.hibernation.Logger;
import usage.model.ZeroRatedSchedule;
import app.db.upgrade.PersistentStoreManager;
import app.utils.ViewUtils;
import app.plan.view.ZeroRatedView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * This UI class provides access to the edit view of the zero-rated time slots in a plan.
 */
public class ZeroRatedTimeActivity extends UsageViewBaseActivity implements ZeroRatedView {

    /**
     * Slots of the current plan as last fetched; the fragment reads them through getTimeSlots.
     */
    public List<ZeroRatedTimeSlot> timeSlots;

    public ZeroRatedTimeFragment timeSlotsFragment;

    public PlanConfig planConfig;

    /**
     * @return the plan configuration object associated with this activity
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
        if (controller.syncCheckDatabaseConnection()) {
            timeSlots = controller.syncFetchZeroRatedTimeSlotsForPlanConfig(getPlanConfig());
        }

        // Runs whether or not the database was reachable; on failure timeSlots keeps its previous
        // value.
        setLoading(false);
        refreshIfEmpty();
    }

    @Override
    public final void onBackPressed() {

        // If controls are requested in the fragment, show the fragment without controls!
        if (timeSlotsFragment.controlsRequested) {
            // While the controls are showing, a back press only hides them and commits, so the
            // activity stays open until the next back press.
            timeSlotsFragment.setControlsVisible(false);

            if (timeSlotsFragment != null)
                timeSlotsFragment.adapter.commitNewSlots();
        }

        else {
            super.onBackPressed();

            // New slots are also committed when leaving the screen.
            if (timeSlotsFragment != null)
                timeSlotsFragment.adapter.commitNewSlots();

            overridePendingTransition(
                    R.anim.none,
                    R.anim.slide_out_bottom);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_layout_toolbar);
        ViewUtils.setupToolbar(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.SetZeroRatedTimeSlots));

        showFragment(timeSlotsFragment = new ZeroRatedTimeFragment());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar up arrow: new slots are committed before the default handling runs.
        if (item.getItemId() == android.R.id.home) {
            if (timeSlotsFragment != null)
                timeSlotsFragment.adapter.commitNewSlots();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean deleteZeroRatedTimeSlot(ZeroRatedTimeSlot inSlot) {
        // Delegates to the controller with false as the flag; only a true result refetches the
        // slot list.
        boolean result = controller.syncCreateOrUpdateZeroRatedTimeSlot(inSlot, false);

        if (result)
            timeSlots = controller.syncFetchZeroRatedTimeSlotsForPlanConfig(getPlanConfig());

        return result;
    }

    @Override
    public final boolean saveZeroRatedTimeSlot(ZeroRatedTimeSlot inSlot) {
        // Each saved slot is tied to this activity's plan before it is stored.
        inSlot.setPlanConfig(getPlanConfig());

        boolean result = true;
        // Id 0 marks a slot not yet stored, which is inserted through the store; any other id is
        // updated through the controller.
        if (inSlot.getId() == 0) {
            // New slot: store it and take over the id it was given
            Logger.d("PhoenixController", "--> syncCreateZeroRatedTimeSlot");
            int newId;
            if (inSlot.getId() == 0 && PersistentStoreManager.getInstance().createZeroRatedTimeSlot(inSlot)) {
                newId = inSlot.getId();
            } else {
                newId = -1;
            }
            // Only a positive id counts as success: a failed insert sets newId to -1, and an
            // insert that leaves the id at 0 also fails.
            if (newId > 0) {
                inSlot.setId(newId);
            } else {
                result = false;
            }
        } else {
            result = controller.syncCreateOrUpdateZeroRatedTimeSlot(inSlot, true);
        }

        if (result)
            timeSlots = controller.syncFetchZeroRatedTimeSlotsForPlanConfig(getPlanConfig());

        return result;
    }

    @Override
    public final void refreshUsageSeries() {
        ZeroRatedTimeFragment fragment = this.timeSlotsFragment;

        // Build the slot list only once
        if (fragment.timeSlots == null) {
            // Built only while fragment.timeSlots is null, so later calls keep the existing rows
            // and adapter even after timeSlots has been refetched.
            fragment.timeSlots = new ArrayList<>();
            for (ZeroRatedTimeSlot slot : fragment.listener.getTimeSlots()) {
                fragment.timeSlots.add(new ZeroRatedSchedule(slot));
            }
            fragment.adapter = new ZeroRatedTimeAdapter(fragment.activity, fragment.timeSlots, fragment);
            fragment.slotsRecyclerView.setItemAnimator(fragment.new SlotItemAnimator());
            fragment.slotsRecyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
            fragment.slotsRecyclerView.setAdapter(fragment.adapter);
            EditModeClickListener editModeListener = new EditModeClickListener(fragment);
            fragment.deleteText.setOnClickListener(editModeListener);
            fragment.trashIcon.setOnClickListener(editModeListener);
            AddTimeSlotClickListener addSlotListener = new AddTimeSlotClickListener(fragment);
            fragment.addText.setOnClickListener(addSlotListener);
            // The slot area is shown only when at least one slot exists.
            fragment.setSlotsVisible(fragment.timeSlots.size() > 0);
        }
    }

    @Override
    public final List<ZeroRatedTimeSlot> getTimeSlots() {
        return timeSlots;
    }

    @Override
    public final boolean isNotAlarmsScreen() {
        return false;
    }
}
