package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;

import com.velnovel.android.mdm.client.common.c.WifiAlignmentChoiceFragment;
import com.velnovel.android.mdm.client.common.interfaces.WifiAlignmentListener;

/**
 * WifiAlignmentActivity
 *
 *         My Data Manager - Toggle between metering Wi-Fi with either Mobile or Calendar monitor
 */
public class WifiAlignmentActivity extends DrawerActivity implements WifiAlignmentListener
{

    private boolean mAlignmentInitialised = false;
    private WifiAlignmentChoiceFragment mWifiAlignmentFragment;


    public WifiAlignmentActivity()
    {

        super(com.velnovel.android.mdm.R.string.WiFiAlignment_Choose, true, false,
                com.velnovel.android.mdm.R.layout.phone_layout_empty, false);

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        mWifiAlignmentFragment = new WifiAlignmentChoiceFragment();
        setContentFragment(mWifiAlignmentFragment);
        mWifiAlignmentFragment.setListener(this);

    }


    @Override
    protected final void onScreenReady()
    {

        if (isServiceConnected())
        {
            String alignment= syncFetchPreference("wifi_alignment", "");
            boolean mobileWiFiAlignment = alignment.equals("mobile");

            // Only the first call where the engine is connected sets the toggles from the preference. Later
            // calls leave them as they are.
            if (!mAlignmentInitialised)
            {
                mAlignmentInitialised = true;
                // Any value other than "mobile", including the "" default when unset, checks the calendar
                // radio and unchecks the mobile one.
                mWifiAlignmentFragment.calendarButton.setChecked(!mobileWiFiAlignment);
                mWifiAlignmentFragment.mobileButton.setChecked(mobileWiFiAlignment);
            }
        }
        showProgress(false);

    }


    @Override
    public final void onAlignmentChosen(boolean mobile)
    {

        String alignment;
        // "calender" is the stored value. onScreenReady only compares against "mobile".
        alignment = mobile ? "mobile" : "calender";
        // When the engine is not connected, the choice is not saved.
        if (isServiceConnected()) {
            syncUpdatePreference("wifi_alignment", alignment);
        }

    }


    @Override
    protected final com.velnovel.android.mdm.client.common.data.UsageSource createUsageSource() {

        return null;
    }



}
