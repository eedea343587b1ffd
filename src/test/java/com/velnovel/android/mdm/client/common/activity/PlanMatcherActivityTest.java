package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.StoredUsage;
import com.velnovel.android.mdm.common.sdk.entities.AvailablePlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import servers.PlanRecommenderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanMatcherActivityTest {

    private static final long MB = 1024L * 1024;

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static Fragment state(PlanMatcherActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("plan_matcher_state_fragment");
    }

    static void waitForStep(final PlanMatcherActivity activity, final String tag) throws Exception {
        waitFor(tag, () -> state(activity) instanceof com.velnovel.android.mdm.client.common.fragment.PlanMatcherStateFragment
                && tag.equals(((com.velnovel.android.mdm.client.common.fragment.PlanMatcherStateFragment) state(activity)).getStateTag())
                && state(activity).getView() != null);
    }

    private static void next(PlanMatcherActivity activity) {
        state(activity).getView().findViewById(R.id.plan_matcher_next).performClick();
    }

    /**
     * A week ago the phone used 896 MB, 3.75 GB a month; the user pays 45 a month for one line
     * (a lone "." typed first is not taken).
     * Through welcome, region (the stand-in's default, California), costs and averages, the
     * recommendations are the Californian plans for at most two lines, cheapest for that usage first.
     */
    static PlanMatcherActivity reachRecommendations() throws Exception {
        StartedServices.run();
        PlanRecommenderServer.start(RuntimeEnvironment.getApplication());
        StoredUsage.add("com.example.video", "Video", 10501, 7 * 128 * MB, new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7) - TimeUnit.HOURS.toMillis(1)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanMatcherActivity.class);
        PlanMatcherActivity activity = Robolectric.buildActivity(PlanMatcherActivity.class, intent).setup().get();
        waitForStep(activity, "PlnMtchrWelcome");
        next(activity);
        waitForStep(activity, "PlnMtchrRegion");
        next(activity);
        waitForStep(activity, "PlnMtchrCosts");
        View costs = state(activity).getView();
        ((EditText) costs.findViewById(R.id.plan_matcher_line_count)).setText("1");
        // A lone "." is no cost yet: Next keeps the costs step.
        ((EditText) costs.findViewById(R.id.plan_matcher_cost)).setText(".");
        next(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PlnMtchrCosts", ((com.velnovel.android.mdm.client.common.fragment.PlanMatcherStateFragment) state(activity)).getStateTag());
        ((EditText) costs.findViewById(R.id.plan_matcher_cost)).setText("45");
        next(activity);
        waitForStep(activity, "PlnMtchrAverages");
        next(activity);
        waitForStep(activity, "PlnMtchrRecommendations");
        waitFor("plans listed", () -> plans(activity).getCount() > 0);
        return activity;
    }

    static ListView plans(PlanMatcherActivity activity) {
        return state(activity).getView().findViewById(R.id.plan_matcher_plans);
    }

    @Test
    public void recommendsCheapestPlansForStoredUsageAndOpensDetails() throws Exception {
        PlanMatcherActivity activity = reachRecommendations();
        ListView list = plans(activity);
        // Value 5 covers 3.75 GB for 30; Basic 2 pays 2 GB begun over at 10 each (40); Unlimited 55.
        // Family 20 has four lines and the filter allows two; Lite 1 has no price for data past
        // its 1 GB, so it can't be had for this usage.
        assertEquals(3, list.getCount());
        assertEquals("Value 5", ((AvailablePlan) list.getItemAtPosition(0)).getPlanName());
        assertEquals(30f, ((AvailablePlan) list.getItemAtPosition(0)).getCost(), 0.001f);
        assertEquals("Basic 2", ((AvailablePlan) list.getItemAtPosition(1)).getPlanName());
        assertEquals(40f, ((AvailablePlan) list.getItemAtPosition(1)).getCost(), 0.001f);
        assertEquals("Unlimited", ((AvailablePlan) list.getItemAtPosition(2)).getPlanName());
        assertEquals("3 plans of 5", ((TextView) state(activity).getView().findViewById(R.id.plan_matcher_plan_count)).getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AvailablePlanDetailsActivity.class.getName(), details.getComponent().getClassName());
        final AvailablePlanDetailsActivity detailsActivity = Robolectric.buildActivity(AvailablePlanDetailsActivity.class, details).setup().get();
        final ViewPager pager = detailsActivity.findViewById(R.id.plans_details_view_pager);
        waitFor("details loaded", () -> pager.getAdapter().getCount() > 0);
        // The pager opens on the chosen plan, with the plans up to the one after it loaded.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown |= "Basic 2".equals(((TextView) pager.getChildAt(i).findViewById(R.id.plan_matcher_plan_name)).getText().toString());
        }
        assertTrue(shown);
        assertEquals("45.00", ((TextView) detailsActivity.findViewById(R.id.per_cycle_price)).getText().toString().replaceAll("[^0-9.]", ""));
        // The user's own box shows the monthly averages: 3.75 GB, no minutes, no texts.
        View mine = detailsActivity.findViewById(R.id.my_averages);
        assertEquals("3.75 0 0", ((TextView) mine.findViewById(R.id.data_limit)).getText() + " "
                + ((TextView) mine.findViewById(R.id.voice_limit)).getText() + " " + ((TextView) mine.findViewById(R.id.text_limit)).getText());
    }
}
