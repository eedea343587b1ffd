package com.velnovel.android.mdm.client.common.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorsatia.appsupport.feedback.FeedbackActivity;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import feedback.FeedbackConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackLauncherActivityTest {

    /** Feedback exports the database, zips it into debug.info and opens the feedback form, pointed at the support server, with that file. */
    @Test
    public void feedbackZipsDebugInfoAndOpensForm() throws Exception {
        StartedServices.run();
        FeedbackLauncherActivity launcher = Robolectric.buildActivity(FeedbackLauncherActivity.class).setup().get();
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.onRequestPermissionsResult(com.velnovel.android.mdm.service.entities.AppPermission.ExternalStorage.ordinal(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent form = DrawerScreens.nextStarted(launcher);
        assertEquals(FeedbackActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(launcher.getString(R.string.support_server_url), FeedbackConfig.zendeskUrl);
        File zip = new File(((app.utils.FeedbackTask) FeedbackConfig.configBase).params.source);
        assertEquals("debug.info", zip.getName());
        assertTrue(zip.isFile());
    }
}
