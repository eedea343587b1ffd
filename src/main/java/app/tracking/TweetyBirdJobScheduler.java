package app.tracking;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import app.util.PermissionStatusMapper;
import consent.ConsentData;

/**
 * Keeps the tracking library's jobs in line with the data consent.
 */
public final class TweetyBirdJobScheduler {

    /**
     * Cancels every pending job of the tracking library's services when the local consent is
     * revoked or, when consent is synced with the server, the remote one is. A missing consent
     * leaves the jobs as they are.
     */
    public static void scheduleJobs(Context context, boolean syncConsent, ConsentData local, ConsentData remote) {
        boolean revoked = local != null && PermissionStatusMapper.toPermissionStatus(local) == ConsentData.PermissionStatus.REVOKED;
        if (syncConsent && remote != null && PermissionStatusMapper.toPermissionStatus(remote) == ConsentData.PermissionStatus.REVOKED) {
            revoked = true;
        }
        if (!revoked) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                if (job.getService().getClassName().startsWith("com.lorsatia.tbird")) {
                    jobScheduler.cancel(job.getId());
                }
            }
        }
    }
}
