/*
 * Shows the limitation screen. onCreate inflates the layout, passes the content view to
 * DataFormatter, and sets the heading from a string resource rendered as bold HTML. Leaving
 * through onPause plays the close animation pair, and a user-initiated leave broadcasts a widget
 * update request.
 */
package com.velnovel.android.mdm.gui.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.util.DataFormatter;

public class LimitationActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.limitation_activity);
        DataFormatter.format(findViewById(AppResources.ViewIds.limitation_content));
        
        Resources res = getResources();
        
        String message = res.getString(AppResources.StringIds.limitation_message);
        TextView heading = ((TextView) findViewById(AppResources.ViewIds.limitation_heading));
        
        // The message is parsed as HTML after being wrapped in bold tags with a trailing line
        // break, so any markup already in the string resource is interpreted too.
        Spanned span = Html.fromHtml("<b>" + message + "</b><br />");
        heading.setText(span);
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

    @Override
    protected void onPause()
    {
        // This runs before super.onPause, so the close animation pair replaces the default exit
        // animation.
        overridePendingTransition(AppResources.AnimIds.close_enter, AppResources.AnimIds.close_exit);
        super.onPause();
    }
}
