/*
 * Lets the user choose between a CALENDAR and a BILLING_DAY period for Wi-Fi, held in
 * selectedBillingMode until saved. onCreate starts BillingModeLoader, which reads the saved period
 * on a worker thread, replaces the CALENDAR default if one is found, and then shows the matching
 * check mark on the UI thread. Tapping a tap area changes selectedBillingMode and the check marks
 * only. Save writes the selection with SettingsStore.setPlanPeriod, recalculates the Wi-Fi data
 * and finishes, while Cancel finishes without writing. Tap handlers ignore taps within 200 ms of
 * the last onStart.
 */
package com.velnovel.android.mdm.gui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.DataFormatter;

/**************************************************************************
 * This class handles the Wi-Fi settings page, where the billing cycle
 * for Wi-Fi is chosen.
 *
 ***************************************************************************/
public class WifiSettingsActivity extends ActivityAbstractDialogs {

    // General.
    private ContentResolver resolver;
    private Resources resources;
    private Context context;

    // Time the screen was shown; taps within 200 ms of it are ignored.
    long lastStartTime = -1;

    /**
     * Started once from onCreate, so the saved period is read only when the activity is created,
     * not on each resume.
     */
    private BillingModeLoader billingModeLoader = null;

    /**
     * Shared by the loader thread, the tap listeners and the save button; it stays CALENDAR when
     * nothing is saved or the read fails.
     */
    NetworkTypes.Period selectedBillingMode = NetworkTypes.Period.CALENDAR;

    /**
     * Never set to true in this class, so onPause always applies the right-push animation here.
     */
    private boolean launchingOtherScreen = false;

    // *** GUI Parts.

    // top.
    private Button cancelButton;
    private Button saveButton;

    // Main.
    private RelativeLayout monthlyTapArea;
    private RelativeLayout billingTapArea;

    private ImageView monthlyCheck;

    private ImageView billingCheck;

    //*******************************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        resolver = getContentResolver();
        resources = getResources();
        context = getApplicationContext();

        setContentView(R.layout.menu_wifi_settings);

        // Applied to the root view before the buttons and tap areas are looked up.
        DataFormatter.format(findViewById(R.id.wifi_settings_view));

        // *** Buttons.
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        saveButton = (Button) findViewById(R.id.btn_save);

        // Billing Cycle Tap Area
        monthlyTapArea = (RelativeLayout) findViewById(R.id.monthly_tap_area);
        billingTapArea = (RelativeLayout) findViewById(R.id.billing_tap_area);

        // Billing Cycle Display Checks
        monthlyCheck = (ImageView) findViewById(R.id.monthly_check);
        billingCheck = (ImageView) findViewById(R.id.billing_check);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Check for click debounce.
                long timeSinceLastClick = System.currentTimeMillis() - lastStartTime;
                // Example: a tap 100 ms after onStart is ignored, and one 300 ms after it closes
                // the screen without saving.
                if (timeSinceLastClick > 0 && timeSinceLastClick < 200) {
                    return;
                }

                // Go back to the previous screen.
                WifiSettingsActivity.this.finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Check for click debounce.
                long timeSinceLastClick = System.currentTimeMillis() - lastStartTime;
                if (timeSinceLastClick > 0 && timeSinceLastClick < 200) {
                    return;
                }

                // The Wi-Fi data is recalculated right after the period is stored, so the
                // recalculation sees the new period.
                SettingsStore.setPlanPeriod(getContentResolver(), selectedBillingMode);
                AppDataManager.recalculateWifiData();

                finish();
            }
        });

        // *** Setup the first settings button.
        monthlyTapArea.setOnClickListener(new BillingModeClickListener(NetworkTypes.Period.CALENDAR));

        // *** Setup the second settings button.
        billingTapArea.setOnClickListener(new BillingModeClickListener(NetworkTypes.Period.BILLING_DAY));

        // The check marks stay as the layout defines them until this thread posts its update.
        billingModeLoader = new BillingModeLoader();
        billingModeLoader.start();

    } // end onCreate

    //*******************************************************************************************************************
    @Override
    protected void onStart() {

        // Recorded before super.onStart, so each time the screen becomes visible the 200 ms
        // debounce window starts again.
        lastStartTime = System.currentTimeMillis();

        super.onStart();
    }

    //*******************************************************************************************************************
    @Override
    protected void onPause() {

        if (!launchingOtherScreen) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        super.onPause();
    }

    //*******************************************************************************************************************
    @Override
    protected void onResume() {

        super.onResume();

        launchingOtherScreen = false;

    }

    //*******************************************************************************************************************
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //*******************************************************************************************************************
    @Override
    public void onUserLeaveHint() {

        // Leaving the app by the home key asks for a widget update, the same as the main settings
        // screen.
        sendBroadcast(new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE"));
        super.onUserLeaveHint();
    }

    //*******************************************************************************************************************
    private final class BillingModeLoader extends Thread {

        BillingModeLoader() {
            super();
        }

        @Override
        public final void run() {

            // *** Load the saved Wi-Fi billing mode.
            NetworkTypes.Period bm = null;
            // A NullPointerException or a null result both leave selectedBillingMode at its
            // current value.
            try {
                bm = SettingsStore.getPlanPeriod(resolver);
            } catch (NullPointerException e) {
                // *** Keep the default billing mode if it cannot be read.
            }

            if (null != bm) {
                selectedBillingMode = bm;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The check marks are only updated if the activity is not finishing when the
                    // Runnable runs.
                    if (!isFinishing()) {

                        // Any period other than CALENDAR shows the billing check, so exactly one
                        // of the two marks is visible.
                        if (selectedBillingMode == NetworkTypes.Period.CALENDAR) {
                            monthlyCheck.setVisibility(View.VISIBLE);
                            billingCheck.setVisibility(View.GONE);
                        } else {
                            monthlyCheck.setVisibility(View.GONE);
                            billingCheck.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });

        }

    }

    //*******************************************************************************************************************
    private final class BillingModeClickListener implements View.OnClickListener {

        /**
         * The period this tap area selects: CALENDAR for the monthly area, BILLING_DAY for the
         * billing area.
         */
        final NetworkTypes.Period mode;

        //***************************************************************************************************************
        BillingModeClickListener(NetworkTypes.Period mode) {
            this.mode = mode;
        }

        //***************************************************************************************************************
        @Override
        public final void onClick(View v) {

            // Check for click debounce.
            long timeSinceLastClick = System.currentTimeMillis() - lastStartTime;
            if (timeSinceLastClick > 0 && timeSinceLastClick < 200) {
                return;
            }

            // Only the in-memory choice changes here; nothing is stored until Save is tapped.
            selectedBillingMode = mode;

            if (selectedBillingMode == NetworkTypes.Period.CALENDAR) {
                monthlyCheck.setVisibility(View.VISIBLE);
                billingCheck.setVisibility(View.GONE);
            } else {
                monthlyCheck.setVisibility(View.GONE);
                billingCheck.setVisibility(View.VISIBLE);
            }

        }
    }

}
