package com.velnovel.android.mdm.gui.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppEnfInfoActivityTest {

    private static final String PROVIDER = "content://com.velnovel.android.mdm.CONTENT_PROVIDER/";

    private static ListView shown(android.app.Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static int count(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(PROVIDER + path), null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Picking an app exposes it to the rules editor; ticking plan 1 and saving stores its rule, unticking deletes it. */
    @Test
    public void pickedAppGetsAndLosesARuleInPlanOne() throws Exception {
        StartedServices.run();
        AppInfoSelectActivity picker = Robolectric.buildActivity(AppInfoSelectActivity.class).setup().get();
        ListView apps = shown(picker, R.id.appselect_list);
        assertTrue(apps.getChildCount() > 0);
        ((CheckBox) apps.getChildAt(0).findViewById(R.id.gui_app_exposed)).performClick();
        assertEquals(1, count("app_list_exposed"));

        AppEnfInfoActivity editor = Robolectric.buildActivity(AppEnfInfoActivity.class).setup().get();
        ListView rules = shown(editor, R.id.appenf_list);
        assertEquals(1, rules.getCount());
        ((CheckBox) rules.getChildAt(0).findViewById(R.id.gui_first_plan)).performClick();
        editor.findViewById(R.id.button_right).performClick();
        assertEquals(1, count("plan_mode/1/app_rules"));
        assertEquals(0, count("plan_mode/3/app_rules"));

        AppEnfInfoActivity again = Robolectric.buildActivity(AppEnfInfoActivity.class).setup().get();
        CheckBox first = shown(again, R.id.appenf_list).getChildAt(0).findViewById(R.id.gui_first_plan);
        assertTrue(first.isChecked());
        first.performClick();
        again.findViewById(R.id.button_right).performClick();
        assertEquals(0, count("plan_mode/1/app_rules"));
        assertFalse(((CheckBox) shown(again, R.id.appenf_list).getChildAt(0).findViewById(R.id.gui_first_plan)).isChecked());
    }
}
