package listeners;

import com.velnovel.android.mdm.client.common.activity.SurveyActivity;

/**
 * Posted by SurveyActivity.retryBind after a failed bind or question fetch: binds the device
 * again, which fetches the questions once the bind succeeds.
 */
public final class DenyClickListener implements Runnable {
    public final SurveyActivity activity;

    public DenyClickListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bindTask = activity.new BindDeviceTask().execute();
    }
}
