package com.velnovel.android.mdm.service.engine;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.ScheduledJobs;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MdmBroadcastReceiverTest {

    /**
     * Upgraded from the multi-SIM version (two SIMs' subscribers and a user plan stored): the
     * package-replaced broadcast schedules job 8, the engine collapses the subscribers when it
     * re-reads the SIM, and the job then posts the "multi-SIM support removed" notice.
     */
    @Test
    public void packageReplacedAfterMultiSimPostsTheRemovalNotice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartedServices.run();
        ServiceLocator engine = ServiceLocator.getInstance();
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        PlanConfig plan = engine.getPlanConfig(PlanModeTypeEnum.Mobile, false);
        plan.setUsageLimit(1024L * 1024L * 1024L);
        plan.setIsConfigured(true);
        store.updatePlanConfig(plan);
        MobileSubscriber secondSim = new MobileSubscriber();
        secondSim.setHomeNetwork(engine.subscriberContext.getOrCreateMobileNetwork("208", "01", "fr"));
        store.createMobileSubscriber2(secondSim);

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        for (int i = 0; i < 100 && !"true".equals(store.getStringContext("is.multi.sim.support.removed", "")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("true", store.getStringContext("is.multi.sim.support.removed", ""));

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull("job 8 was not scheduled", jobs.getPendingJob(8));
        ScheduledJobs.run(8);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("no multi-SIM notice", shadowOf(notifications).getNotification(125));
        assertNull(jobs.getPendingJob(8));
    }
}
