/*
 * Shows a transparent window, then acts only when the launching data has the mydatamanager scheme
 * and the requestwhitelist host. A last path segment of show_context_screen opens the whitelist
 * screen chosen by BatteryOptimizer; any other segment asks for the exemption directly. The
 * activity finishes within onCreate on every path.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;

/**
 * Receives mydatamanager://requestwhitelist deep links and either shows the whitelist context screen
 * or requests that battery optimizations be ignored.
 */

public class DeepLinkReceiverActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent background and layout mean nothing visible is drawn while the link is
        // routed.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_transparent);

        Uri uri = getIntent().getData();
        if (uri != null &&
                "mydatamanager".equals(uri.getScheme()) &&
                "requestwhitelist".equals(uri.getHost())
                ) {

            String lastSegment = getLastPathSegment();
            if ("show_context_screen".equals(lastSegment)) {
                Intent onboardingIntent = new Intent(this, BatteryOptimizer.getWhitelistActivity(this));
                // Passes false under the step-count key for the started screen to read.
                onboardingIntent.putExtra("extra.show.onboarding.step.count", false);
                startActivity(onboardingIntent);
            } else {
                BatteryOptimizer.requestIgnoreBatteryOptimizations(this);
            }
            finish();
        } else {
            finish();
        }
    }

    @Nullable
    private String getLastPathSegment() {
        Uri intentUri = getIntent().getData();
        return intentUri != null ? intentUri.getLastPathSegment() : "";
    }
}
