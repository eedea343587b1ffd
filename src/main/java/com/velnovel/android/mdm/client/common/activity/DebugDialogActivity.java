package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velnovel.android.mdm.client.common.dialog.DialogType;

/**
 * Debug screen opened from DebugActivity's "display dialogs" entry: lists every dialog type, and
 * tapping one shows that dialog through the normal dialog queue.
 */
public class DebugDialogActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DialogType[] types = DialogType.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name();
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    showDialogOfType(types[position]);
                } catch (IllegalArgumentException e) {
                    // Types without a dialog class of their own cannot be shown.
                    Toast.makeText(DebugDialogActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        setContentView(listView);
    }
}
