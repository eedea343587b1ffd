package com.velnovel.android.mdm.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.config.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Dialog 60: the backups the engine wrote (&lt;time&gt;_mbm.db in mdm/backup of the app's external
 * files, or of its files when there is no external storage), newest first. Picking one asks the
 * engine to import it (REQUEST_IMPORT with the version and the backup's time).
 */
public class ConfigDialog extends AlertDialog
{
    private static final String SUFFIX = "_mbm.db";

    private final ListView list;
    private final List<Long> backups = new ArrayList<Long>();
    private Activity owner;

    public ConfigDialog(Activity owner, Activity context)
    {
        super(context);
        this.list = new ListView(context);
        this.setTitle(R.string.gui_dialogs_restore_title);
        this.setView(this.list);
        this.setButton(BUTTON_NEGATIVE, context.getString(AppResources.StringIds.cancelButton), new DialogInterface.OnClickListener()
        {
            public final void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (position < ConfigDialog.this.backups.size())
                {
                    Intent importIntent = new Intent("com.velnovel.android.mdm.REQUEST_IMPORT");
                    importIntent.putExtra("version", VersionInfo.version);
                    importIntent.putExtra("import_file", ConfigDialog.this.backups.get(position).longValue());
                    ConfigDialog.this.owner.sendBroadcast(importIntent);
                }
                ConfigDialog.this.cancel();
            }
        });
        this.reset(owner, context);
    }

    /** Lists the backups again. */
    public void reset(Activity owner, Activity context)
    {
        this.owner = owner;
        this.backups.clear();
        File root = context.getExternalFilesDir(null);
        File[] files = new File(root != null ? root : context.getFilesDir(), "mdm/backup").listFiles();
        for (File file : files != null ? Arrays.asList(files) : Collections.<File>emptyList())
        {
            String name = file.getName();
            if (name.endsWith(SUFFIX))
            {
                try
                {
                    this.backups.add(Long.parseLong(name.substring(0, name.length() - SUFFIX.length())));
                }
                catch (NumberFormatException e)
                {
                    // not a backup of the engine
                }
            }
        }
        Collections.sort(this.backups, Collections.reverseOrder());
        List<CharSequence> labels = new ArrayList<CharSequence>();
        for (Long time : this.backups)
        {
            labels.add(DateFormat.getDateFormat(context).format(time) + " " + DateFormat.getTimeFormat(context).format(time));
        }
        if (labels.isEmpty())
        {
            labels.add(context.getString(R.string.gui_dialogs_restore_none));
        }
        this.list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, labels));
    }
}
