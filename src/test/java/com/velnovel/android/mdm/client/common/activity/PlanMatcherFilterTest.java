package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherFilterFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherRecommendationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static com.velnovel.android.mdm.client.common.activity.PlanMatcherActivityTest.plans;
import static com.velnovel.android.mdm.client.common.activity.PlanMatcherActivityTest.reachRecommendations;
import static com.velnovel.android.mdm.client.common.activity.PlanMatcherActivityTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanMatcherFilterTest {

    /**
     * The action bar's filter item opens the filter drawer; a filter that excludes every carrier leaves no plan; the count
     * still tells all plans.
     */
    @Test
    public void filterThatLeavesNoPlanShowsNone() throws Exception {
        PlanMatcherActivity activity = reachRecommendations();
        ArrayList<View> items = new ArrayList<>();
        activity.findViewById(R.id.action_bar).findViewsWithText(items, activity.getString(R.string.PlanMatcher_Filter), View.FIND_VIEWS_WITH_TEXT);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        items.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // a frame of the drawer's slide
        assertTrue(drawer.isDrawerVisible(activity.rightDrawer));
        PlanMatcherFilterFragment filter = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlanMatcherFilterFragment) {
                filter = (PlanMatcherFilterFragment) f;
            }
        }
        assertTrue(filter != null && filter.carrierViews.size() == 2);
        for (View row : filter.carrierViews) {
            ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(false);
        }
        filter.getView().findViewById(R.id.plan_matcher_save_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, plans(activity).getCount());
        assertTrue(state(activity) instanceof PlanMatcherRecommendationsFragment);
        assertEquals("0 plans of 5", ((TextView) state(activity).getView().findViewById(R.id.plan_matcher_plan_count)).getText().toString());
    }
}
