package com.velnovel.android.mdm.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.gui.general.ResourceHelper;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkUtils;

/**
 * Dialog 75: fill in the home plan from the operator's account service (over mobile data; the
 * answer opens the plan settings, see ResourceHelper) or set it up by hand. A lookup that is
 * running survives a rotation: the activity keeps getRetainedState() and hands it to the new dialog.
 */
public class DataDialog extends AlertDialog
{
    private static final String USER_INFO_URL = "http://selfhelp.carrier.example/myaccountservice/getuserinfo?src=METER";

    private final Activity owner;
    private ResourceHelper lookup;

    public DataDialog(Activity owner, Activity context)
    {
        this(owner, context, null);
    }

    public DataDialog(Activity owner, Activity context, ResourceHelper retained)
    {
        super(context);
        this.owner = owner;
        this.lookup = retained;
        this.setTitle(R.string.gui_dialogs_data_title);
        this.setMessage(context.getString(retained == null ? R.string.gui_dialogs_data_message : R.string.gui_dialogs_data_waiting));
        // Set here, replaced in onCreate: a click must not close the dialog while the lookup starts.
        this.setButton(BUTTON_POSITIVE, context.getString(R.string.gui_dialogs_data_lookup), (DialogInterface.OnClickListener) null);
        this.setButton(BUTTON_NEGATIVE, context.getString(R.string.gui_dialogs_data_manual), new DialogInterface.OnClickListener()
        {
            public final void onClick(DialogInterface dialog, int which)
            {
                DataDialog.this.release();
                Intent settingsIntent = DataFormatter.createSettingsIntent();
                settingsIntent.putExtra("plan_page", NetworkTypes.PlanPage.SETTINGS.ordinal());
                settingsIntent.putExtra("area", NetworkTypes.NetworkType.HOME.ordinal());
                settingsIntent.putExtra("_key_settings_choice", 1);
                DataDialog.this.owner.startActivity(settingsIntent);
            }
        });
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getButton(BUTTON_POSITIVE).setEnabled(this.lookup == null);
        this.getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (NetworkUtils.checkMobileConnection(DataDialog.this.owner) < 0)
                {
                    DataDialog.this.setMessage(DataDialog.this.owner.getString(R.string.gui_dialogs_data_no_mobile));
                    return;
                }
                DataDialog.this.setMessage(DataDialog.this.owner.getString(R.string.gui_dialogs_data_waiting));
                v.setEnabled(false);
                DataDialog.this.lookup = new ResourceHelper(DataDialog.this.owner, NetworkTypes.UpdateMode.ADD_USED_ONLY);
                DataDialog.this.lookup.execute(USER_INFO_URL);
            }
        });
    }

    /** The running lookup, for the activity to keep over a rotation (null when none runs). */
    public ResourceHelper getRetainedState()
    {
        return this.lookup;
    }

    /** Stops a running lookup. */
    public void release()
    {
        if (this.lookup != null)
        {
            this.lookup.release();
            this.lookup = null;
        }
    }
}
