package com.velnovel.android.mdm.gui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.gui.general.AppInfo;
import com.velnovel.android.mdm.gui.general.AppRuleItem;

import java.util.List;

/**
 * Rows of the app picker: each app's name and its exposed flag. Ticking writes the flag to the
 * provider's app list, which decides the apps the per-app rules editor lists.
 */
public class AppInfoSelectAdapter extends ArrayAdapter<AppRuleItem>
{
    public AppInfoSelectAdapter(Context context, List<AppRuleItem> items)
    {
        super(context, R.layout.gui_app_select_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.gui_app_select_row, parent, false);
        final AppInfo app = getItem(position).getAppInfo();
        ((TextView) row.findViewById(R.id.gui_app_name)).setText(app.getAppName());
        CheckBox box = (CheckBox) row.findViewById(R.id.gui_app_exposed);
        box.setOnCheckedChangeListener(null);
        box.setChecked(app.getExposed() != 0);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean on) {
                app.setExposed(on ? 1 : 0);
                ContentValues values = new ContentValues();
                values.put("exposed", app.getExposed());
                getContext().getContentResolver().update(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/app_list"),
                        values, "uid=?", new String[] { app.getUid() });
            }
        });
        return row;
    }
}
