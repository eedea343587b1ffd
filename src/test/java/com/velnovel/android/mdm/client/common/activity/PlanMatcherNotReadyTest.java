package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.StoredUsage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import servers.PlanRecommenderServer;

import static com.velnovel.android.mdm.client.common.activity.PlanMatcherActivityTest.state;
import static com.velnovel.android.mdm.client.common.activity.PlanMatcherActivityTest.waitForStep;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlanMatcherNotReadyTest {

    /** With only three days of stored usage the matcher asks for the rest of the week. */
    @Test
    public void lessThanAWeekOfUsageIsNotReady() throws Exception {
        StartedServices.run();
        PlanRecommenderServer.start(RuntimeEnvironment.getApplication());
        StoredUsage.add("com.example.video", "Video", 10502, 1024, new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3) - TimeUnit.HOURS.toMillis(1)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanMatcherActivity.class);
        PlanMatcherActivity activity = Robolectric.buildActivity(PlanMatcherActivity.class, intent).setup().get();
        waitForStep(activity, "PlnMtchrWelcome");
        state(activity).getView().findViewById(R.id.plan_matcher_next).performClick();
        waitForStep(activity, "PlnMtchNotReady");
        assertEquals("The plan matcher is ready in 4 days.",
                ((TextView) state(activity).getView().findViewById(R.id.plan_matcher_message)).getText().toString());
    }
}
