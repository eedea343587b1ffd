package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.service.engine.MdmBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /** In a debuggable build the drawer shows DEBUG; its generate-usage button sends the debug command to the app's receiver. */
    @Test
    public void debugScreenSendsGenerateUsageCommand() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        StartedServices.run();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Intent next = DrawerScreens.tapDrawerItem(about, "DEBUG");
        assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        debug.findViewById(R.id.debug_generate_usage).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent command = sent.get(sent.size() - 1);
        assertEquals(debug.getPackageName() + ".DEBUG_COMMANDS", command.getAction());
        assertEquals(MdmBroadcastReceiver.class.getName(), command.getComponent().getClassName());
        assertEquals(22, command.getIntExtra("debug_cmd_id", -1));

        debug.findViewById(R.id.debug_data_generation).performClick();
        assertEquals(DebugDataGenerationActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }

    /** A release build's drawer has no DEBUG item. */
    @Test
    public void releaseDrawerHasNoDebugItem() throws Exception {
        StartedServices.run();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        try {
            DrawerScreens.tapDrawerItem(about, "DEBUG");
        } catch (AssertionError expected) {
            assertNull(shadowOf(about).getNextStartedActivity());
            return;
        }
        throw new AssertionError("the drawer offered DEBUG");
    }
}
