package app.planconfig;

import android.os.Bundle;
import android.view.View;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanConfig;

/**
 * Fragment for configuring a new roaming data plan
 */
public class RoamingPlanSetupFragment extends PlanConfigFragment {

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_plan_setup_roaming;
    }

    /**
     * Uses the same setup order as the mobile plan, without the EU roaming row. Views are built
     * before ready is set and the config is bound.
     */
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

        // Taps on optional info go to the inherited onClick.
        View optionalInfo = rootView.findViewById(R.id.optional_info);
        optionalInfo.setOnClickListener(this);

        // Flip the view switch
        ready = true;

        // Populate with saved data
        bindPlanConfig(config);
    }
}
