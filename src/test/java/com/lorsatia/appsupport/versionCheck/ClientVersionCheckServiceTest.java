package com.lorsatia.appsupport.versionCheck;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.velnovel.android.mdm.ScheduledJobs;
import com.velnovel.android.mdm.StartedServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.VersionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientVersionCheckServiceTest {
    private final VersionServer server = new VersionServer();
    private Context context;
    private int port;

    @Before
    public void setUp() throws Exception {
        StartedServices.run();
        context = RuntimeEnvironment.getApplication();
        port = server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A check stores the newer version the server names; the next check, comparing with what was
     * stored, announces it with the update notification.
     */
    @Test
    public void newerVersionPostsUpdateNotification() throws Exception {
        server.publish(context.getPackageName(), "9.10.5", "market://details?id=" + context.getPackageName());
        runScheduledCheck();
        assertNull(shadowOf(notificationManager()).getNotification(13376));
        ClientVersionCheckService service = runScheduledCheck();

        Notification notification = shadowOf(notificationManager()).getNotification(13376);
        assertNotNull("no update notification", notification);
        assertEquals("New version available", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("market://details?id=" + context.getPackageName(), ClientVersionCheckService.prefs.getString("latest_mdm_install_uri", ""));
        assertEquals("guid-1", server.requests.get(0).get("guid"));
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    /** The installed version is the latest: nothing is announced, and a longer but equal prefix is no newer. */
    @Test
    public void sameVersionPostsNothing() throws Exception {
        server.publish(context.getPackageName(), "9.10.4-42", "market://details?id=x");
        runScheduledCheck();
        ClientVersionCheckService service = runScheduledCheck();

        assertNull(shadowOf(notificationManager()).getNotification(13376));
        assertEquals("9.10.4-42", ClientVersionCheckService.prefs.getString("latest_mdm_version_display_name", ""));
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    /** An unknown package gets 204 from the server: the job ends without storing or announcing. */
    @Test
    public void noContentEndsJobQuietly() throws Exception {
        ClientVersionCheckService service = runScheduledCheck();

        assertNull(shadowOf(notificationManager()).getNotification(13376));
        assertEquals("", ClientVersionCheckService.prefs.getString("latest_mdm_version_display_name", ""));
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Schedules the check as the SDK does and runs it as JobScheduler would, waiting up to ten seconds. */
    private ClientVersionCheckService runScheduledCheck() throws Exception {
        PersistableBundle descriptor = new PersistableBundle();
        descriptor.putString("new_version_title_name", "AboutScreen_ButtonTitle_NewVersionAvailable");
        descriptor.putString("new_version_description_name", "NewVersionAppAvailable");
        descriptor.putString("background_color_name", "alert");
        descriptor.putString("default_notification_icon_name", "ic_notification_statusbar");
        PersistableBundle extras = new PersistableBundle();
        extras.putString("guid", "guid-1");
        extras.putPersistableBundle("notification_descriptor", descriptor);
        extras.putString("angelfish_server", "localhost");
        extras.putString("angelfish_server_protocol", "http");
        extras.putInt("angelfish_server_port", port);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(4242, new ComponentName(context, ClientVersionCheckService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setExtras(extras).build());
        return ScheduledJobs.run(4242);
    }
}
