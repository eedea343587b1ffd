package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.phoenix.PhoenixController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChineseNewYearActivityTest {

    private static ChineseNewYearActivity open() throws Exception {
        StartedServices.run();
        ChineseNewYearActivity activity = Robolectric.buildActivity(ChineseNewYearActivity.class).setup().get();
        for (int i = 0; i < 50 && activity.findViewById(R.id.share_button_container) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return activity;
    }

    /** The greeting is shown once (recorded), and share sends the greeting image as a JPEG with the text. */
    @Test
    public void shareSendsGreetingImage() throws Exception {
        ChineseNewYearActivity activity = open();
        assertEquals("1", PhoenixController.getInstance().syncFetchPreference("SHOWN_CHINESE_NEW_YEAR_POP_UP", "0"));

        activity.findViewById(R.id.share_button_container).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://android-china.example"));
        File picture = new File(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring("file://".length()));
        assertTrue(picture.length() > 0);
    }

    /** Back, even before the content is set up, closes the greeting and opens the launcher. */
    @Test
    public void backOpensLauncher() throws Exception {
        ChineseNewYearActivity activity = Robolectric.buildActivity(ChineseNewYearActivity.class).create().get();
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
