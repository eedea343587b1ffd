/*
 * Builds the advanced settings screen: a header row and one text row below it that opens
 * SettingsPrivacyActivity when tapped. RowViewFactory makes both rows, and they are added in that
 * order to the root LinearLayout.
 */
package app.dataplan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.SettingsPrivacyActivity;
import app.utils.RowViewFactory;

public class AdvancedSettingsFragment extends BaseSettingsFragment {
    @Override
    public final View onCreateView(final @NonNull LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {

        final Context context = getActivity();
        View rootView = layoutInflater.inflate(R.layout.linear_layout_vertical, container, false);
        resources = getResources();
        LinearLayout rootContainer = rootView.findViewById(R.id.root);
        // getActivity() is null when the fragment is not attached; then no rows are added and the
        // empty root view is returned.
        if (context != null) {
            View headerView = RowViewFactory.inflateHeaderRow(context, R.string.Settings_Header_Advanced, layoutInflater,
                    rootContainer);

            View privacySettingsView = RowViewFactory.inflateRow(context.getResources().getString(R.string.Consent_Privacy_Preferences),
                    "", R.layout.row_text,layoutInflater);
            // The row_text layout has an icon slot; hiding it leaves only the privacy title, since
            // the description passed above is empty.
            privacySettingsView.findViewById(com.appsflyer.R.id.icon).setVisibility(View.GONE);

            rootContainer.addView(headerView);
            rootContainer.addView(privacySettingsView);

            privacySettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), SettingsPrivacyActivity.class) );
                }
            });

        }

        // The root is returned visible whether or not any rows were added.
        rootView.setVisibility(View.VISIBLE);
        return rootView;
    }
}
