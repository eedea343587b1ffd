/*
 * Mobile-plan setup screen that builds the rows from PlanConfigFragment, adds an EU coverage
 * checkbox, and then binds the saved PlanConfig. EU roaming is decided anew on each call by
 * looking up the network monitor's last known MCC in CodeList.ALLOWED_CODES. That check hides or
 * shows the coverage row and picks the optional-info dialog. It also gates both loading the stored
 * eu_roaming_enabled preference into the checkbox and reacting to the checkbox's changes.
 */
package app.planconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import app.context2.ServiceLocator;
import app.hibernation.Logger;
import app.network.NetworkContextMonitor;
import app.usage2.CodeList;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import events.MonitorType;

/**
 * Fragment for configuring a new mobile data plan
 */
public class MobilePlanSetupFragment extends PlanConfigFragment {

    public BaseSetPlanFragment.CheckboxRow euCoverageRow;


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlanConfig config = getPlanConfig();

        // Setup all views
        setupPlanType();
        setupBillingCycle();
        setupCycleDates();

        initDataLimitRow();
        initUsedThisCycleRow();
        setupRoamingRow();

        // Flip the view switch
        ready = true;

        // Populate with saved data
        bindPlanConfig(config);
    }

    public final void setupRoamingRow() {
        View optionalInfo = rootView.findViewById(R.id.optional_info);
        optionalInfo.setOnClickListener(this);

        euCoverageRow = new BaseSetPlanFragment.CheckboxRow(R.id.row_has_eu_coverage, R.string.PlanConfigScreen_HasEUCoverage);
        // Outside EU roaming the row is hidden rather than skipped, so euCoverageRow is still
        // built and its listener still registered.
        euCoverageRow.rowView.setVisibility(isEuRoaming() ? View.VISIBLE : View.GONE);
        // The checkbox is tagged with the row id; onCheckedChanged below switches on that tag.
        setUnlimitedListener(this, euCoverageRow.rowId, euCoverageRow.checkBox);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_plan_setup_mobile;
    }

    @Override
    public final void bindPlanConfig(PlanConfig planConfig) {
        super.bindPlanConfig(planConfig);

        // Synchronously fetch the EU plan setting
        boolean isEuCoverage = Boolean.parseBoolean(planState.planController.controller.syncFetchPreference("eu_roaming_enabled", ""));

        // Outside EU roaming the fetched value is ignored and planState.isEdited is left as it
        // was.
        if (isEuRoaming()){
            if (euCoverageRow != null) {
                euCoverageRow.checkBox.setChecked(isEuCoverage);
            }

            // isEdited follows the stored flag, so a stored "true" marks the plan as edited.
            planState.isEdited = isEuCoverage;
        }
    }

    /**
     * Whether the current network's MCC is one of the EU codes
     */
    public final boolean isEuRoaming() {
        Logger.d("PlansDbController", "--> syncFetchIsEuRoamingnetwork");
        String mcc = ((NetworkContextMonitor) ServiceLocator.getInstance().getMonitor(MonitorType.NetworkContextMonitor)).getLastKnownMcc();
        // A null MCC becomes 0 before the lookup; a non-null one is parsed as an integer and
        // looked up as is.
        int mccCode = mcc != null ? Integer.parseInt(mcc) : 0;
        return CodeList.ALLOWED_CODES.contains(mccCode);
    }

    @Override
    public final void showOptionalInfo() {
        if (isEuRoaming()){
            host.showDialog(AppDialog.newInstance(DialogType.SetMobilePlanOptionalInfoDialog));
        } else {
            super.showOptionalInfo();
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (buttonView.getTag() != null) {
            // Untagged buttons are ignored; tagged ones carry the row id set through
            // setUnlimitedListener.
            int tag = (int) buttonView.getTag();
            switch(tag) {
                case R.id.row_has_eu_coverage:
                    if (isEuRoaming()) {
                        if (euCoverageRow != null) {
                            // CompoundButton only notifies listeners when the checked state
                            // changes, so setting the value the box already reports does not call
                            // back into this method.
                            euCoverageRow.checkBox.setChecked(checked);
                        }
                        planState.isEdited = checked;
                    }
                    break;

                // Other tags, such as the unlimited-data row, are handled by
                // PlanConfigFragment.onCheckedChanged.
                default:
                    // Re-dispatch to parent
                    super.onCheckedChanged(buttonView, checked);
            }
        }
    }
}
