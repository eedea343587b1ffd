package com.lorsatia.tbird.sdk.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;

import com.velnovel.android.mdm.ScheduledJobs;
import com.velnovel.android.mdm.StartedServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.provider.ProviderHelper;
import servers.HeartbeatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveUserHeartbeatJobServiceTest {
    private final HeartbeatServer server = new HeartbeatServer();
    private final SSLSocketFactory platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private int port;

    @Before
    public void setUp() throws Exception {
        StartedServices.run();
        port = server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
        server.stop();
    }

    /** The day's heartbeat job reaches the server, which counts the guid active for the day. */
    @Test
    public void heartbeatMarksUserActive() throws Exception {
        ActiveUserHeartbeatJobService job = runHeartbeat("guid-7", "auth");

        assertEquals(1, server.activeDays("guid-7"));
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    /** A heartbeat the server refuses (no authorization) is not counted and is retried with backoff. */
    @Test
    public void refusedHeartbeatIsRetried() throws Exception {
        ActiveUserHeartbeatJobService refused = runHeartbeat("guid-8", null);

        assertEquals(0, server.activeDays("guid-8"));
        assertTrue(shadowOf(refused).getIsJobFinished());
        assertTrue(shadowOf(refused).getIsRescheduleNeeded());
    }

    /** The job keeps the status the server refused the heartbeat with, not -1 as for no answer. */
    @Test
    public void refusedHeartbeatKeepsTheServerStatus() throws Exception {
        assertEquals(401, runHeartbeat("guid-9", null).responseCode);
    }

    /** A forced refresh through the library's provider (what its debug command sends) schedules the day's heartbeat. */
    @Test
    public void forcedRefreshSchedulesHeartbeat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
        ContentValues values = new ContentValues();
        values.put("should_refresh", 1);
        context.getContentResolver().update(Uri.withAppendedPath(ProviderHelper.getBaseUri(context), "auh_request_info"), values, null, null);
        int jobId = (int) (System.currentTimeMillis() / 86_400_000L) + 10000;
        for (int i = 0; i < 50 && scheduler.getPendingJob(jobId) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(scheduler.getPendingJob(jobId));
    }

    /** Schedules the job with the extras the library's provider gives it, then runs it as JobScheduler would. */
    private ActiveUserHeartbeatJobService runHeartbeat(String guid, String authorization) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        PersistableBundle bundle = new PersistableBundle();
        bundle.putLong("TIMESTAMP", now);
        bundle.putString("PROTOCOL", "https");
        bundle.putString("URL_HOST", "localhost");
        bundle.putString("URL_PATH", "2020-01-01/au_heartbeat/" + guid);
        bundle.putInt("PORT", port);
        bundle.putString("REQUEST_METHOD", "GET");
        bundle.putString("CONTENT_TYPE", "application/json; charset=utf-8");
        bundle.putString("AUTHORIZATION", authorization);
        bundle.putInt("SOCKET_TIMEOUT", 5000);
        bundle.putInt("RESOLVE_TIMEOUT", 5000);
        bundle.putString("http_header_X-Guid", guid);
        bundle.putString("http_header_X-Timestamp", String.valueOf(now / 1000));
        int jobId = (int) (now / 86_400_000L) + 10000;
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(
                new JobInfo.Builder(jobId, new ComponentName(context, ActiveUserHeartbeatJobService.class))
                        .setBackoffCriteria(ActiveUserHeartbeatJobService.BACKOFF_MILLIS, 1)
                        .setRequiredNetworkType(1).setExtras(bundle).build());
        return ScheduledJobs.run(jobId);
    }
}
