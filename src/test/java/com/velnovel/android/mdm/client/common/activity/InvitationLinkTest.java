package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class InvitationLinkTest {

    /** A shared-plan invitation link opens the launcher, which reads the group's PIN (six digits) from it. */
    @Test
    public void invitationLinkOpensTheLauncherWithItsPin() throws Exception {
        StartedServices.run();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.velnovel.mdm.invitation://shared_plan?group_pin=1234567"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity takes the invitation link", target);
        assertEquals(LauncherActivity.class.getName(), target.activityInfo.name);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
        assertEquals("123456", launcher.getVelraNexPin());
    }
}
