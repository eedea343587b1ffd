package com.lorsatia.appsupport.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.gui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProcessPhoenixTest {

    /** A restart starts the passed intents and then finishes, so its destroy can end the process. */
    @Test
    public void restartStartsTheIntentsAndFinishes() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Intent> restart = new ArrayList<>();
        restart.add(new Intent(context, MainActivity.class));
        Intent intent = new Intent(context, ProcessPhoenix.class)
                .putParcelableArrayListExtra("phoenix_restart_intents", restart)
                .putExtra("phoenix_main_process_pid", 4242);
        // Never destroyed here: its onDestroy ends the process.
        ProcessPhoenix phoenix = Robolectric.buildActivity(ProcessPhoenix.class, intent).create().postCreate(null).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(phoenix).getNextStartedActivity().getComponent().getClassName());
        assertTrue(phoenix.isFinishing());
    }
}
