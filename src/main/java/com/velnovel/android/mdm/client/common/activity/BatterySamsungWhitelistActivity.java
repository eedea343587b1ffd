/*
 * Asks the user to exempt the app from battery optimization. Allow logs an analytics event and
 * calls BatteryOptimizer.requestIgnoreBatteryOptimizations. Later logs an event and shows a
 * BatteryIgnoreDialog. The screen closes on resume once the exemption is in place, or when the
 * dialog's positive button is pressed.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.view.View;

import app.analytics.AnalyticsTracker;
import app.plan.view.DialogActionListener;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.BatteryIgnoreDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;

import listeners.BaseDialogActivity;

public class BatterySamsungWhitelistActivity extends BaseDialogActivity implements DialogActionListener {
    public static final int defaultCode = 0;

    public AnalyticsTracker analytics;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_samsung_whitelist);
        findViewById(R.id.btn_negative)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        analytics.logEvent(FirebaseEventsEnum.EVENT_BATTERY_OPTIMIZATION_LATER_CLICKED);
                        showBatteryIgnoreDialog();
                    }
                });

        findViewById(R.id.btn_positive)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        analytics.logEvent(FirebaseEventsEnum.EVENT_BATTERY_OPTIMIZATION_ALLOW_CLICKED);
                        BatteryOptimizer.requestIgnoreBatteryOptimizations(BatterySamsungWhitelistActivity.this);
                    }
                });
    }

    private void showBatteryIgnoreDialog() {
        BatteryIgnoreDialog dialog = (BatteryIgnoreDialog) AppDialog.newInstance(DialogType.BatteryIgnoreDialog);
        // button_orientation is set only when newInstance supplied an argument bundle. Otherwise
        // the dialog is shown with its arguments unchanged.
        Bundle bundle = dialog.getArguments();
        if (bundle != null) {
            bundle.putInt("button_orientation", 0);
            dialog.setArguments(bundle);
        }
        dialog.show(getSupportFragmentManager(), "BatteryIgnoreDialog");
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Checked on every resume, so returning after granting the exemption closes this screen.
        if (BatteryOptimizer.isIgnoringBatteryOptimizations(this)) {
            finish();
        }
    }

    @Override
    public final void onDialogPositive(AppDialog dialog) {
        finish();
    }

    /**
     * The negative button and a dismissal both leave the screen open, so the user can still choose
     * Allow.
     */
    @Override
    public final void onDialogNegative(AppDialog dialog) {
    }

    @Override
    public final void onDialogDismissed(AppDialog dialog) {
    }
}
