/*
 * Entry screen that prepares app-wide state (fonts, configuration, menu buttons and the tablet
 * flag). It then forwards to the phone or tablet launch activity by implicit intent action,
 * passing along the extras of the intent that started it.
 */
package com.velnovel.android.mdm.gui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.velnovel.android.mdm.common.Startup;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.gui.Config;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.view.MenuButtonManager;

public class MainActivity extends SherlockActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        CustomFonts.init();
        Config.load();
        MenuButtonManager.initialize(getResources());

        boolean isTablet = DataFormatter.isTablet(this);
        // Stored in the static Startup.isTablet, where other code can read it without a Context.
        Startup.isTablet = isTablet;

        if (Config.isFeatureEnabled())
        {
        }

        Intent launchIntent;

        //Launch correct activity based on device type
        if (isTablet)
        {
            launchIntent = new Intent("com.velnovel.android.mdm.tablet.LAUNCH");
        }
        else
        {
            launchIntent = new Intent("com.velnovel.android.mdm.phone.LAUNCH");
        }

        // putExtras copies the extras of the incoming intent, so values passed to this activity
        // reach whichever launch screen is chosen.
        launchIntent.putExtras(getIntent());
        startActivity(launchIntent);
    }
}
