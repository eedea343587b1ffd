/*
 * Shows the screen that asks for usage access. The layout's second variant is hidden and the first
 * variant is inflated into apps_root. Tapping the permission frame opens UapGateActivity through
 * UsageAccessClickListener.
 */
package app.dataplan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.UapGateActivity;
import app.analytics.SyncStatusManager;
import com.velnovel.android.mdm.service.utils.DeviceUtils;

public class UsagePermissionFragment extends BaseSettingsFragment {

    public LayoutInflater inflater;

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        resources = getResources();

        return this.inflater.inflate(R.layout.apps_no_data_permission, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only variant 1 is used; the variant 2 container stays in the layout but hidden.
        view.findViewById(R.id.variant_2_container).setVisibility(View.GONE);

        final ViewGroup appsRoot = view.findViewById(R.id.apps_root);
        // Inflated with attachToRoot false so the layout params come from appsRoot, while the
        // addView call below does the attaching.
        final View permissionVariant = this.inflater.inflate(R.layout.summary_usage_permission_variant_1, appsRoot, false);
        appsRoot.addView(permissionVariant);

        view.findViewById(R.id.usagePermissionFrame).setOnClickListener(new UsageAccessClickListener(this));

        // Opens the gate right away when usage access is already granted, unless
        // SyncStatusManager.uapGateStatus is 2; that check runs first, so access is not queried
        // then.
        if(SyncStatusManager.uapGateStatus != 2 && DeviceUtils.hasUsageAccess(requireContext()))
            UapGateActivity.launch(getActivity());
    }
}
