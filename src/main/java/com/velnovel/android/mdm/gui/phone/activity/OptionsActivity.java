/*
 * Shows the options screen, with custom fonts on its text and close button. The close button
 * finishes the activity, except that clicks landing within 200 ms of onStart are ignored. Leaving
 * plays the close animation pair unless transitions are disabled, and a user-initiated leave
 * broadcasts a widget update request.
 */
package com.velnovel.android.mdm.gui.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.gui.activity.ActivityAbstractDialogs;
import com.velnovel.android.mdm.gui.general.CustomFonts;

public class OptionsActivity extends ActivityAbstractDialogs
{

    private Button    closeButton;
    /**
     * Holds -1 until onStart sets it to the wall-clock time in milliseconds.
     */
    long              startTime           = -1;
    /**
     * While true, onPause skips the close animation pair.
     */
    private boolean   transitionDisabled  = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.options_activity);

        closeButton = (Button) this.findViewById(AppResources.ViewIds.close_button);
        CustomFonts.applyFont(closeButton);

        TextView mainTextView = (TextView) this.findViewById(AppResources.ViewIds.options_text);
        CustomFonts.applyFont(mainTextView);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // For example, with a start of 1000, a click at 1150 gives 150 and is ignored,
                // while a click at 1250 gives 250 and finishes. A zero or negative difference, as
                // when the clock moves back, also finishes.
                long timeDiff = System.currentTimeMillis() - startTime;

                // Ignore clicks within 200 ms after the activity started
                if ((timeDiff <= 0) || (timeDiff >= 200))
                {
                    OptionsActivity.this.finish();
                }
            }
        });

    }

    @Override
    protected void onStart()
    {
        // The start time is taken before super.onStart, so the 200 ms window begins with each
        // start, including a restart.
        startTime = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        if (!transitionDisabled)
        {
            overridePendingTransition(AppResources.AnimIds.close_enter, AppResources.AnimIds.close_exit);
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * {@inheritDoc}<br>
     * <b>Implementation notes: </b><br>
     * Requests a widget update before the user leaves.
     */
    @Override
    public void onUserLeaveHint()
    {
        sendBroadcast(new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE"));
        super.onUserLeaveHint();
    }
}
