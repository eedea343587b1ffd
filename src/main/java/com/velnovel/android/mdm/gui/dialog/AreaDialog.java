package com.velnovel.android.mdm.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes;

/**
 * Dialogs 45 / 51: the home or roaming data plan, with a button to its page of the plan settings.
 */
public class AreaDialog extends AlertDialog
{
    private NetworkTypes.NetworkType networkType;

    public AreaDialog(final Activity activity, NetworkTypes.NetworkType networkType)
    {
        super(activity);
        this.setMessage(activity.getString(R.string.gui_dialogs_area_message));
        this.setButton(BUTTON_POSITIVE, activity.getString(R.string.gui_dialogs_settings_button), new DialogInterface.OnClickListener()
        {
            public final void onClick(DialogInterface dialog, int which)
            {
                Intent settingsIntent = DataFormatter.createSettingsIntent();
                settingsIntent.putExtra("plan_page", NetworkTypes.PlanPage.SETTINGS.ordinal());
                settingsIntent.putExtra("area", AreaDialog.this.networkType.ordinal());
                activity.startActivity(settingsIntent);
                dialog.cancel();
            }
        });
        this.setButton(BUTTON_NEGATIVE, activity.getString(AppResources.StringIds.closeButton), new DialogInterface.OnClickListener()
        {
            public final void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        this.setNetworkType(networkType);
    }

    public void setNetworkType(NetworkTypes.NetworkType networkType)
    {
        this.networkType = networkType;
        this.setTitle(networkType == NetworkTypes.NetworkType.ROAMING ? R.string.gui_dialogs_area_roaming_title
                : R.string.gui_dialogs_area_home_title);
    }
}
